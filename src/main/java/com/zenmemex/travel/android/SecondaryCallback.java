/*
 * Parses a circle.content.list reply into a list of ContentVo and passes it to
 * MainActivity.showTitles. The city name given at construction is checked against the saved
 * "city_name" preference before anything is parsed. If the city was switched while the request was
 * in flight, the stale reply is dropped.
 */
package com.zenmemex.travel.android;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 旧首页栏目 5040400(四个分类标题)的内容(circle.content.list): 标题填入四个分类。
 * 请求之后城市已换时不再理会这个结果。
 */
class SecondaryCallback extends JsonResponseHandler {

    private final MainActivity activity;
    private final String cityName;

    SecondaryCallback(MainActivity activity, Activity context, String cityName) {
        this.activity = activity;
        this.cityName = cityName;
    }

    @Override
    public void onSuccess(String content) {
        // If the request was made for "上海" and the preference now holds "北京", the reply is
        // ignored.
        if (!StringUtils.isEqual(cityName, (String) PreferenceUtils.getPreference(activity, "city_name"))) {
            return;
        }
        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
        // Failures change nothing and show no message, so the titles already shown stay.
        if (result == null || result.isFailed() || result.getData() == null) {
            return;
        }
        activity.showTitles(result.getData());
    }
}
