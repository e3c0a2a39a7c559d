/** Stand-in for the Baidu search SDK's PlanNode: a route end given by its coordinates. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public final class PlanNode {

    private final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }

    public LatLng getLocation() {
        return location;
    }

    /** Nodes made from coordinates have no name, so this is null. */
    public String getName() {
        return null;
    }
}
