/** Stand-in for the Baidu search SDK's PoiDetailResult: only named by the app's listener; never produced here. */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

    PoiDetailResult() {
    }
}
