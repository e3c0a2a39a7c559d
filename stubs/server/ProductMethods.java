// Stand-in backend: the API methods of product details, comments and favourites (see StandInServer).
package server;

/** The methods of product details, comments and favourites, registered by name on the server. */
final class ProductMethods {

    private ProductMethods() {
    }

    static void register(StandInServer server) {
    }
}
