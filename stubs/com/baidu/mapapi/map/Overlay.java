/** Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap; remembers its options and map. */
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The options this overlay was made from. */
    final OverlayOptions options;
    /** The map holding this overlay, set by BaiduMap.addOverlay. */
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            map.remove(this);
        }
    }
}
