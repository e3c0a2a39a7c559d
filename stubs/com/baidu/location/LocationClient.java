/**
 * Stand-in for the Baidu location SDK's LocationClient: a device that always reports the same
 * position. The position comes from the system properties zenmemex.location.lat, .lng, .city and
 * .province (defaults: 23.129, 113.264, 广州市, 广东省). While started it reports a fix to the
 * registered listeners on the main thread at once and then every SCAN_SPAN_MS, until stop();
 * requestLocation() while started asks for one at once.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final float RADIUS_METRES = 30f;
    /** The interval of the fixes while started (the SDK's shortest scan span). */
    private static final long SCAN_SPAN_MS = 1000;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started) {
                mainHandler.postDelayed(this, SCAN_SPAN_MS);
            }
        }
    };

    public LocationClient(Context context) {
        // The fixed position needs nothing from the context.
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        postFix();
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            postFix();
        }
    }

    private void postFix() {
        mainHandler.removeCallbacks(fix);
        mainHandler.post(fix);
    }

    private static BDLocation currentFix() {
        return new BDLocation(
                doubleProperty("zenmemex.location.lat", 23.129),
                doubleProperty("zenmemex.location.lng", 113.264),
                RADIUS_METRES,
                System.getProperty("zenmemex.location.city", "广州市"),
                System.getProperty("zenmemex.location.province", "广东省"));
    }

    private static double doubleProperty(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
