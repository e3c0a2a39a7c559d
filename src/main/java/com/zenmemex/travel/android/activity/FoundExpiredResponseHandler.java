/*
 * Parses the past-contents reply into a list of ContentVo and swaps it into the activity's shared
 * expiredContents list, then notifies expiredAdapter, which also updates its empty view. A reply
 * that fails to parse, reports failure or has no data leaves the current list untouched, and
 * nothing is shown to the user.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 发现的往期内容(circle.content.list, has_expired=true): 服务器的内容替换往期列表。
 */
class FoundExpiredResponseHandler extends JsonResponseHandler {

    private final FoundActivity activity;

    FoundExpiredResponseHandler(FoundActivity activity, Activity context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
        if (result == null || result.isFailed() || result.getData() == null) {
            return;
        }
        // Clearing before adding replaces the old contents instead of appending, so repeated loads
        // never duplicate rows; the list must be the one expiredAdapter was built on for the
        // notify to show it.
        activity.expiredContents.clear();
        activity.expiredContents.addAll(result.getData());
        activity.expiredAdapter.notifyDataSetChanged();
    }
}
