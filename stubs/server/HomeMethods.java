// Stand-in backend: the API methods of home, splash, city, flash sale, app update, web pages and sharing (see StandInServer).
package server;

/** The methods of home, splash, city, flash sale, app update, web pages and sharing, registered by name on the server. */
final class HomeMethods {

    private HomeMethods() {
    }

    static void register(StandInServer server) {
    }
}
