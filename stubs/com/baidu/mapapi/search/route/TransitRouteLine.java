/** Stand-in for the Baidu search SDK's TransitRouteLine: a public-transport route made of a single straight step. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    /** Stand-in for one step of a public-transport route. */
    public static class TransitStep extends StraightRouteStep {

        TransitStep(String instructions, RouteNode entrance, RouteNode exit) {
            super(instructions, entrance, exit);
        }
    }

    TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, String instructions) {
        super(starting, terminal, Collections.singletonList(new TransitStep(instructions, starting, terminal)),
                distance, duration);
    }
}
