package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 驾车路线覆盖物: markers at the start, at the terminal and at each step of the route given to
 * setRoute (a DrivingRouteLine). Subclasses may give their own start and terminal icons.
 */
public class DrivingRouteOverlay extends RouteLineOverlay<DrivingRouteLine.DrivingStep> {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    protected RouteNode getEntrance(DrivingRouteLine.DrivingStep step) {
        return step.getEntrance();
    }
}
