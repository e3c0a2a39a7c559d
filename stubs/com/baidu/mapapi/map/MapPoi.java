/** Stand-in for the Baidu map SDK's MapPoi: a clicked map label; the app only receives it in OnMapClickListener. */
package com.baidu.mapapi.map;

public final class MapPoi {

    MapPoi() {
    }
}
