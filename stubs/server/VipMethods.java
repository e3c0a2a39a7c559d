// Stand-in backend: the API methods of VIP screens, activities and travel notes (see StandInServer).
package server;

/** The methods of VIP screens, activities and travel notes, registered by name on the server. */
final class VipMethods {

    private VipMethods() {
    }

    static void register(StandInServer server) {
    }
}
