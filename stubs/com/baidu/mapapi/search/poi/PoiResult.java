/** Stand-in for the Baidu search SDK's PoiResult: the places a nearby search found. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    /** The places found, nearest first; null when nothing matched. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
