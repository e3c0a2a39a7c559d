// Stand-in backend: the API methods of custom itineraries, maps, routes and driving (see StandInServer).
package server;

/** The methods of custom itineraries, maps, routes and driving, registered by name on the server. */
final class ItineraryMethods {

    private ItineraryMethods() {
    }

    static void register(StandInServer server) {
    }
}
