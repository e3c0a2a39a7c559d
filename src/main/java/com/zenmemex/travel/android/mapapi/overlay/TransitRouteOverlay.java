package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * 公交路线覆盖物: markers at the start, at the terminal and at each step of the route given to
 * setRoute (a TransitRouteLine). Subclasses may give their own start and terminal icons.
 */
public class TransitRouteOverlay extends RouteLineOverlay<TransitRouteLine.TransitStep> {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected RouteNode getEntrance(TransitRouteLine.TransitStep step) {
        return step.getEntrance();
    }
}
