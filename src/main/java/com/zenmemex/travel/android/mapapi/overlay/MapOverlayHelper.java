package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物管理: 子类给出一组覆盖物(getOverlayOptions), addToMap 加到地图上并记住,
 * removeFromMap 去掉, zoomToSpan 调整地图使所有标注点都可见.
 * It is also the map's marker click listener (baiduMap.setOnMarkerClickListener(helper)).
 */
public abstract class MapOverlayHelper implements BaiduMap.OnMarkerClickListener {

    protected BaiduMap baiduMap;

    /** The overlays this helper put on the map, in the order of getOverlayOptions. */
    private List<Overlay> overlays = new ArrayList<Overlay>();

    public MapOverlayHelper(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * 要添加到地图上的覆盖物. May return null or an empty list for nothing.
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * A click on one of the route lines; true when it was handled.
     */
    public abstract boolean onPolylineClick(Polyline polyline);

    /**
     * 将所有覆盖物添加到地图上. The overlays added by an earlier call are taken off first, so
     * calling it again redraws rather than doubles them.
     */
    public final void addToMap() {
        if (baiduMap == null) {
            return;
        }
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            Overlay overlay = baiduMap.addOverlay(option);
            if (overlay != null) {
                overlays.add(overlay);
            }
        }
    }

    /**
     * 将所有覆盖物从地图上移除.
     */
    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * 缩放地图, 使所有标注点都在合适的视野内. Does nothing before addToMap or without markers.
     */
    public void zoomToSpan() {
        if (baiduMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarker = false;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                hasMarker = true;
            }
        }
        if (hasMarker) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
