/*
 * Handles the grid-content reply for the old home screen. If the city_name preference has changed
 * since the request, the reply is dropped. Otherwise it parses a RestResult list of ContentVo and
 * either shows the banner view and hands the list to showGridContent, or hides the view.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 旧首页栏目 5040200(图文格子)的内容(circle.content.list): 有内容时显示格子区并填入,
 * 没有时隐藏。请求之后城市已换时不再理会这个结果。
 */
class BannerCallback extends JsonResponseHandler {

    private final MainActivity activity;
    private final View bannerView;
    private final String cityName;

    BannerCallback(MainActivity activity, Activity context, View bannerView, String cityName) {
        this.activity = activity;
        this.bannerView = bannerView;
        this.cityName = cityName;
    }

    @Override
    public void onSuccess(String content) {
        // Guards against stale replies: a request made for city A that returns after the user
        // switched to B is ignored.
        if (!StringUtils.isEqual(cityName, (String) PreferenceUtils.getPreference(activity, "city_name"))) {
            return;
        }
        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
        // An unparseable or failed reply leaves the banner view exactly as it was.
        if (result == null || result.isFailed()) {
            return;
        }
        List<ContentVo> contents = result.getData();
        // A null or empty list hides the section instead of showing an empty grid.
        if (contents != null && contents.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            activity.showGridContent(contents);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }
}
