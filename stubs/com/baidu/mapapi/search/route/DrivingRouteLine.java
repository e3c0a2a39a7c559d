/** Stand-in for the Baidu search SDK's DrivingRouteLine: a driving route made of a single straight step. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    /** Stand-in for one step of a driving route. */
    public static class DrivingStep extends StraightRouteStep {

        DrivingStep(String instructions, RouteNode entrance, RouteNode exit) {
            super(instructions, entrance, exit);
        }
    }

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, String instructions) {
        super(starting, terminal, Collections.singletonList(new DrivingStep(instructions, starting, terminal)),
                distance, duration);
    }
}
