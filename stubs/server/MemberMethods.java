// Stand-in backend: the API methods of login, register and member centre (see StandInServer).
package server;

/** The methods of login, register and member centre, registered by name on the server. */
final class MemberMethods {

    private MemberMethods() {
    }

    static void register(StandInServer server) {
    }
}
