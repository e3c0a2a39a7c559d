/** Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location dot is drawn. */
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    /** Stand-in for the display modes of the my-location dot. */
    public enum LocationMode {
        NORMAL
    }

    final LocationMode mode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.mode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
