/** Stand-in for the Baidu search SDK's RouteNode: a point of a route (its start, its end, a step's entrance or exit). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final LatLng location;

    private RouteNode(LatLng location) {
        this.location = location;
    }

    public static RouteNode location(LatLng location) {
        return new RouteNode(location);
    }

    public LatLng getLocation() {
        return location;
    }

    /** Nodes made from coordinates have no title, so this is null. */
    public String getTitle() {
        return null;
    }
}
