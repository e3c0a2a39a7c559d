/*
 * Stores each location fix the application delivers into the activity's location field, replacing
 * the previous one; nothing else is done with it here.
 */
package com.zenmemex.travel.android.activity;

import com.baidu.location.BDLocation;
import com.zenmemex.travel.android.ApplicationWeekend;

/**
 * 优惠景区: 记下定位结果(location)。
 */
class SupplierLocationCallback implements ApplicationWeekend.LocationCallback {

    private final PreferentialActivity activity;

    SupplierLocationCallback(PreferentialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(BDLocation location) {
        activity.location = location;
    }
}
