// Stand-in backend: the API methods of search, filter, lists and discover (see StandInServer).
package server;

/** The methods of search, filter, lists and discover, registered by name on the server. */
final class SearchMethods {

    private SearchMethods() {
    }

    static void register(StandInServer server) {
    }
}
