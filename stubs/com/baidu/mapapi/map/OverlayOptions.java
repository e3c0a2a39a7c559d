/** Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay, turned into one by BaiduMap.addOverlay. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    /** Makes the overlay these options describe. */
    abstract Overlay newOverlay();
}
