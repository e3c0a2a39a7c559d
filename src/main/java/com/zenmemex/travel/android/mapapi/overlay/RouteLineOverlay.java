package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线覆盖物: markers at the start, at the terminal and at each step of the route given to
 * setRoute. The body shared by the driving, transit and walking overlays; each one names its step
 * type and where a step begins. Subclasses may give their own start and terminal icons.
 *
 * @param <S> the step type of the route lines drawn
 */
public abstract class RouteLineOverlay<S> extends MapOverlayHelper {

    private RouteLine<S> routeLine;

    protected RouteLineOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setRoute(RouteLine<S> routeLine) {
        this.routeLine = routeLine;
    }

    /** Where the step begins; a marker is put there. */
    protected abstract RouteNode getEntrance(S step);

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (routeLine == null) {
            return new ArrayList<OverlayOptions>();
        }
        List<RouteNode> entrances = new ArrayList<RouteNode>();
        if (routeLine.getAllStep() != null) {
            for (S step : routeLine.getAllStep()) {
                entrances.add(getEntrance(step));
            }
        }
        return RouteMarkers.build(routeLine.getStarting(), routeLine.getTerminal(), entrances,
                getStartMarker(), getTerminalMarker());
    }

    /**
     * 起点图标; a green dot unless overridden.
     */
    public BitmapDescriptor getStartMarker() {
        return RouteMarkers.defaultStartIcon();
    }

    /**
     * 终点图标; a red dot unless overridden.
     */
    public BitmapDescriptor getTerminalMarker() {
        return RouteMarkers.defaultTerminalIcon();
    }

    /** The route markers carry nothing to show, so a click on them is left to others. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
