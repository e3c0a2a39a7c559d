/*
 * Keeps the latest location fix from the app's location service on SearchScenicActivity.
 */
package com.zenmemex.travel.android.activity;

import com.baidu.location.BDLocation;
import com.zenmemex.travel.android.ApplicationWeekend;

/**
 * 景区搜索: 记下定位结果(location)。
 */
class SearchLocationCallback implements ApplicationWeekend.LocationCallback {

    private final SearchScenicActivity activity;

    SearchLocationCallback(SearchScenicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(BDLocation location) {
        // Each fix overwrites the previous one; nothing is redrawn here.
        activity.location = location;
    }
}
