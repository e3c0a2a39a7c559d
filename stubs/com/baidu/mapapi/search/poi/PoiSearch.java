/**
 * Stand-in for the Baidu search SDK's PoiSearch: a place server backed by the small pois.json
 * file next to this class. searchNearby keeps the entries within the radius (haversine metres)
 * whose name, address or tag contains the keyword, nearest first, and posts the result on the
 * main looper to the listener set when the search was made.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** One entry of pois.json. */
    private static final class Entry {
        String name;
        String address;
        String city;
        String tag;
        double lat;
        double lng;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing, whereas the SDK's searchNearby returns a boolean telling whether the
     * request was sent.
     */
    public void searchNearby(PoiNearbySearchOption option) {
        final OnGetPoiSearchResultListener target = listener;
        if (target == null || destroyed) {
            return;
        }
        final PoiResult result = new PoiResult(find(option));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    target.onGetPoiResult(result);
                }
            }
        });
    }

    /** After this no further results are delivered, including ones already posted. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private List<PoiInfo> find(PoiNearbySearchOption option) {
        final LatLng centre = option.location;
        if (centre == null) {
            return null;
        }
        List<Entry> hits = new ArrayList<Entry>();
        for (Entry entry : load()) {
            if (DistanceUtil.getDistance(centre, new LatLng(entry.lat, entry.lng)) <= option.radius
                    && matches(entry, option.keyword)) {
                hits.add(entry);
            }
        }
        if (hits.isEmpty()) {
            return null;
        }
        Collections.sort(hits, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Double.compare(DistanceUtil.getDistance(centre, new LatLng(a.lat, a.lng)),
                        DistanceUtil.getDistance(centre, new LatLng(b.lat, b.lng)));
            }
        });
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (Entry entry : hits) {
            PoiInfo info = new PoiInfo();
            // Only the name is filled in; the SDK's PoiInfo results also carry fields such as
            // address and location, which callers never receive from this stub.
            info.name = entry.name;
            pois.add(info);
        }
        return pois;
    }

    private static boolean matches(Entry entry, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim();
        return contains(entry.name, k) || contains(entry.address, k) || contains(entry.tag, k);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private Entry[] load() {
        // Each search re-reads pois.json from the class path instead of querying the SDK's online
        // service; a missing or empty file simply yields no places.
        InputStream in = getClass().getResourceAsStream("pois.json");
        if (in == null) {
            return new Entry[0];
        }
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            Entry[] entries = new Gson().fromJson(reader, Entry[].class);
            return entries != null ? entries : new Entry[0];
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
