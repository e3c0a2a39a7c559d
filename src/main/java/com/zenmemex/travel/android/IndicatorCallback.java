/*
 * Handles the carousel content reply for the old home screen. Replies for a city that is no longer
 * city_name are dropped, and a successful list goes to showContents. The static showContents loads
 * the pictures into the activity's indicator view, maps each tapped index back to the same list
 * and refreshes the view.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.common.mygallery.MyImageIndicatorView;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧首页栏目 5040100(轮播图)的内容(circle.content.list): 图片放进轮播, 点图片打开内容的链接。
 * 请求之后城市已换时不再理会这个结果。
 */
class IndicatorCallback extends JsonResponseHandler {

    private final MainActivity activity;
    private final String cityName;

    IndicatorCallback(MainActivity activity, Activity context, String cityName) {
        this.activity = activity;
        this.cityName = cityName;
    }

    @Override
    public void onSuccess(String content) {
        // Same stale-city guard as the grid callback: a reply for city A that arrives after a
        // switch to B is ignored.
        if (!StringUtils.isEqual(cityName, (String) PreferenceUtils.getPreference(activity, "city_name"))) {
            return;
        }
        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
        // A null data list is skipped, but an empty list still reaches showContents.
        if (result == null || result.isFailed() || result.getData() == null) {
            return;
        }
        showContents(activity, result.getData());
    }

    /**
     * 把内容的图片放进首页的轮播(没有内容时轮播隐藏), 点第 i 张打开第 i 个内容的链接
     */
    static void showContents(final MainActivity activity, final List<ContentVo> contents) {
        // Image i comes from content i, so the click index below maps straight back to its
        // content.
        List<String> imageUrls = new ArrayList<String>();
        for (ContentVo content : contents) {
            imageUrls.add(content.getPic_rsurl());
        }
        activity.indicatorView.setupLayoutByImageUrl(imageUrls);
        activity.indicatorView.setOnItemClickListener(new MyImageIndicatorView.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int index) {
                // Indexes outside the list are ignored instead of throwing.
                if (index >= 0 && index < contents.size()) {
                    CommonUtils.openUrl(activity, contents.get(index).getUrl(), null);
                }
            }
        });
        // Refreshed only after both the images and the click listener are in place.
        activity.indicatorView.refresh();
    }
}
