package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.zenmemex.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers of a planned route, shared by the driving, transit and walking overlays.
 */
final class RouteMarkers {

    private RouteMarkers() {
    }

    static BitmapDescriptor defaultStartIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.popups_route_start);
    }

    static BitmapDescriptor defaultTerminalIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.popups_route_end);
    }

    /**
     * A small dot at the entrance of every step that does not begin at the start, then the start
     * and terminal markers on top. Nodes without coordinates get no marker.
     */
    static List<OverlayOptions> build(RouteNode starting, RouteNode terminal, List<RouteNode> stepEntrances,
                                      BitmapDescriptor startIcon, BitmapDescriptor terminalIcon) {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        LatLng start = location(starting);
        LatLng end = location(terminal);
        if (stepEntrances != null) {
            BitmapDescriptor stepIcon = BitmapDescriptorFactory.fromResource(R.drawable.popups_route_step);
            for (RouteNode entrance : stepEntrances) {
                LatLng point = location(entrance);
                if (point != null && !point.equals(start)) {
                    options.add(new MarkerOptions().position(point).icon(stepIcon));
                }
            }
        }
        if (start != null) {
            options.add(new MarkerOptions().position(start).icon(startIcon));
        }
        if (end != null) {
            options.add(new MarkerOptions().position(end).icon(terminalIcon));
        }
        return options;
    }

    private static LatLng location(RouteNode node) {
        return node == null ? null : node.getLocation();
    }
}
