/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch: a route server that answers with the
 * straight line between the two PlanNodes. Distance is the haversine length in metres; duration
 * is that distance at a plain speed (driving 40 km/h, walking 5 km/h, transit 20 km/h). The
 * result is posted on the main looper and, like the SDK's, goes to the listener set when it arrives.
 * A node without coordinates gives RESULT_NOT_FOUND and null route lines.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {

    private static final double DRIVING_KMH = 40;
    private static final double WALKING_KMH = 5;
    private static final double TRANSIT_KMH = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        double metres = straightLine(option.from, option.to);
        final DrivingRouteResult result;
        if (metres < 0) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = (int) Math.round(metres);
            String text = "从起点沿直线驾车" + describe(distance) + "到达终点";
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new DrivingRouteLine(node(option.from), node(option.to), distance, seconds(metres, DRIVING_KMH), text)));
        }
        deliver(new Delivery() {
            @Override
            public void to(OnGetRoutePlanResultListener target) {
                target.onGetDrivingRouteResult(result);
            }
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        double metres = straightLine(option.from, option.to);
        final WalkingRouteResult result;
        if (metres < 0) {
            result = new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = (int) Math.round(metres);
            String text = "从起点沿直线步行" + describe(distance) + "到达终点";
            result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new WalkingRouteLine(node(option.from), node(option.to), distance, seconds(metres, WALKING_KMH), text)));
        }
        deliver(new Delivery() {
            @Override
            public void to(OnGetRoutePlanResultListener target) {
                target.onGetWalkingRouteResult(result);
            }
        });
    }

    public void transitSearch(TransitRoutePlanOption option) {
        double metres = straightLine(option.from, option.to);
        final TransitRouteResult result;
        if (metres < 0) {
            result = new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = (int) Math.round(metres);
            String text = (option.city != null ? "在" + option.city : "") + "乘坐公交沿直线"
                    + describe(distance) + "到达终点";
            result = new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new TransitRouteLine(node(option.from), node(option.to), distance, seconds(metres, TRANSIT_KMH), text)));
        }
        deliver(new Delivery() {
            @Override
            public void to(OnGetRoutePlanResultListener target) {
                target.onGetTransitRouteResult(result);
            }
        });
    }

    /** After this no further results are delivered, including ones already posted. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** A result on its way to a listener. */
    private interface Delivery {
        void to(OnGetRoutePlanResultListener target);
    }

    private void deliver(final Delivery call) {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    call.to(listener);
                }
            }
        });
    }

    /** Straight-line metres between the nodes, or -1 if either has no coordinates. */
    private static double straightLine(PlanNode from, PlanNode to) {
        LatLng a = from == null ? null : from.getLocation();
        LatLng b = to == null ? null : to.getLocation();
        if (a == null || b == null) {
            return -1;
        }
        return DistanceUtil.getDistance(a, b);
    }

    /** The route node at a plan node's coordinates. */
    private static RouteNode node(PlanNode planNode) {
        return RouteNode.location(planNode.getLocation());
    }

    private static int seconds(double metres, double kmh) {
        return (int) Math.round(metres / (kmh * 1000.0 / 3600.0));
    }

    private static String describe(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format(java.util.Locale.ROOT, "%.1f公里", metres / 1000.0);
    }
}
