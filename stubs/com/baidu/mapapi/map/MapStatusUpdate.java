/** Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change (new zoom and/or new centre). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    /** New zoom level, or null to keep the current one. */
    final Float zoom;
    /** New map centre, or null to keep the current one. */
    final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
