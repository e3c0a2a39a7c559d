package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 步行路线覆盖物: markers at the start, at the terminal and at each step of the route given to
 * setRoute (a WalkingRouteLine). Subclasses may give their own start and terminal icons.
 */
public class WalkingRouteOverlay extends RouteLineOverlay<WalkingRouteLine.WalkingStep> {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected RouteNode getEntrance(WalkingRouteLine.WalkingStep step) {
        return step.getEntrance();
    }
}
