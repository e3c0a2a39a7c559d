/** Stand-in for the Baidu map SDK's Marker: a point overlay with a position and an icon. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        super(options);
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Moves this marker to the end of its map's overlay list, i.e. drawn above the others. */
    public void setToTop() {
        if (map != null) {
            map.moveToTop(this);
        }
    }
}
