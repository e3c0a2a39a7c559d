/** Stand-in for the Baidu search SDK's PoiIndoorResult: only named by the app's listener; never produced here. */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {

    PoiIndoorResult() {
    }
}
