/** Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route made of a single straight step. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.Collections;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    /** Stand-in for one step of a walking route. */
    public static class WalkingStep {

        private final String instructions;

        WalkingStep(String instructions) {
            this.instructions = instructions;
        }

        public String getInstructions() {
            return instructions;
        }
    }

    WalkingRouteLine(int distance, int duration, String instructions) {
        super(Collections.singletonList(new WalkingStep(instructions)), distance, duration);
    }
}
