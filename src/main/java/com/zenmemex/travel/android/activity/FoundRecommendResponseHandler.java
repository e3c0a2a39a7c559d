/*
 * Handles the recommended-contents reply and chains the past-contents load. cacheFound tells
 * whether cached recommendations are already on screen: when they are, errors stay silent and
 * nothing further is loaded here; when not, errors are toasted and, after any outcome, onFinish
 * starts loadExpiredContent with the same queryMap.
 */
package com.zenmemex.travel.android.activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;
import java.util.Map;

/**
 * 发现的推荐内容(circle.content.list, has_expired=false): 服务器的内容替换列表。
 * 本地没有推荐内容时(cacheFound 为 false)屏幕还没加载往期内容, 这里结束后加载。
 */
class FoundRecommendResponseHandler extends JsonResponseHandler {

    private final FoundActivity activity;
    private final boolean cacheFound;
    private final Map<String, Object> queryMap;

    FoundRecommendResponseHandler(FoundActivity activity, boolean cacheFound, Map<String, Object> queryMap) {
        super(activity, !cacheFound);
        this.activity = activity;
        this.cacheFound = cacheFound;
        this.queryMap = queryMap;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
        // A failed reply keeps whatever the list held; the toast prefers the server's ret_msg over
        // the fixed text.
        if (result == null || result.isFailed()) {
            if (!cacheFound) {
                ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                        ? "内容加载失败" : result.getRet_msg());
            }
            return;
        }
        // A successful reply with null data also keeps the current list rather than emptying it.
        if (result.getData() != null) {
            activity.recommendContents.clear();
            activity.recommendContents.addAll(result.getData());
            activity.recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (!cacheFound) {
            ToastUtils.showToast(activity, "网络不给力，请稍后再试");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // onFinish runs after success or failure, so the past list still loads when this request
        // fails; the isFinishing check avoids starting a request for a screen that is closing.
        if (!cacheFound && !activity.isFinishing()) {
            activity.loadExpiredContent(queryMap);
        }
    }
}
