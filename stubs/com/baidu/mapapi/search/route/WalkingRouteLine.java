/** Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route made of a single straight step. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    /** Stand-in for one step of a walking route. */
    public static class WalkingStep extends StraightRouteStep {

        WalkingStep(String instructions, RouteNode entrance, RouteNode exit) {
            super(instructions, entrance, exit);
        }
    }

    WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, String instructions) {
        super(starting, terminal, Collections.singletonList(new WalkingStep(instructions, starting, terminal)),
                distance, duration);
    }
}
