/** Stand-in for the Baidu search SDK's TransitRouteLine: a public-transport route made of a single straight step. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.Collections;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    /** Stand-in for one step of a public-transport route. */
    public static class TransitStep {

        private final String instructions;

        TransitStep(String instructions) {
            this.instructions = instructions;
        }

        public String getInstructions() {
            return instructions;
        }
    }

    TransitRouteLine(int distance, int duration, String instructions) {
        super(Collections.singletonList(new TransitStep(instructions)), distance, duration);
    }
}
