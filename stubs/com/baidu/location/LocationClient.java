/**
 * Stand-in for the Baidu location SDK's LocationClient: a device that always reports the same
 * position. The position comes from the system properties zenmemex.location.lat, .lng, .city and
 * .province (defaults: 23.129, 113.264, 广州市, 广东省). Each start() or requestLocation() while
 * started posts one fix to the registered listeners on the main thread (requests made while a fix
 * is still pending share it); stop() cancels delivery.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final float RADIUS_METRES = 30f;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    /** True while a fix is posted but not yet delivered; further requests join it. */
    private boolean pending;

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
        if (pending) {
            return;
        }
        pending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (!started) {
                    return;
                }
                BDLocation fix = currentFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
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
