/** Stand-in for the Baidu map SDK's Polyline overlay; the app only names it as a click-callback parameter type. */
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {

    Polyline(OverlayOptions options) {
        super(options);
    }
}
