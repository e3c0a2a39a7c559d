/**
 * Stand-in only (the Baidu search SDK has no such class): one straight step of a planned route,
 * from its entrance to its exit, with its instructions. The body shared by DrivingStep,
 * TransitStep and WalkingStep.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

abstract class StraightRouteStep {

    private final String instructions;
    private final RouteNode entrance;
    private final RouteNode exit;

    StraightRouteStep(String instructions, RouteNode entrance, RouteNode exit) {
        this.instructions = instructions;
        this.entrance = entrance;
        this.exit = exit;
    }

    public String getInstructions() {
        return instructions;
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }
}
