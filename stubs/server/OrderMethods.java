// Stand-in backend: the API methods of payment, order details and order lists (see StandInServer).
package server;

/** The methods of payment, order details and order lists, registered by name on the server. */
final class OrderMethods {

    private OrderMethods() {
    }

    static void register(StandInServer server) {
    }
}
