/** Stand-in for the Baidu search SDK's DrivingRouteLine: a driving route made of a single straight step. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.Collections;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    /** Stand-in for one step of a driving route. */
    public static class DrivingStep {

        private final String instructions;

        DrivingStep(String instructions) {
            this.instructions = instructions;
        }

        public String getInstructions() {
            return instructions;
        }
    }

    DrivingRouteLine(int distance, int duration, String instructions) {
        super(Collections.singletonList(new DrivingStep(instructions)), distance, duration);
    }
}
