/** Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds plain MapStatusUpdate values. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(zoom, null);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(null, target);
    }

    /**
     * Centres the map on the box and zooms to the largest level (3 to 21) at which the box's
     * wider side still fits in one 256-pixel map tile; a box of a single point keeps the zoom.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        if (bounds == null) {
            return null;
        }
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        Float zoom = null;
        if (span > 0) {
            double level = Math.floor(Math.log(360.0 / span) / Math.log(2));
            zoom = (float) Math.max(3, Math.min(21, level));
        }
        return new MapStatusUpdate(zoom, bounds.getCenter());
    }
}
