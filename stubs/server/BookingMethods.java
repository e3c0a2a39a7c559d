// Stand-in backend: the API methods of booking forms, dates, contacts and cart (see StandInServer).
package server;

/** The methods of booking forms, dates, contacts and cart, registered by name on the server. */
final class BookingMethods {

    private BookingMethods() {
    }

    static void register(StandInServer server) {
    }
}
