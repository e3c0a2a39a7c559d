/*
 * Handles the favourites list reply for the old home screen, in up to two rounds. If total_count
 * reports more items than were returned, it resends the same parameters with page 1 and a page
 * size equal to the total, and passes the reply to a new instance of itself. Otherwise it replaces
 * the current uId's rows in the local database and the activity's in-memory list, sets
 * favoritesLoaded and redraws the products.
 */
package com.zenmemex.travel.android;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.FavoritesVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员收藏列表(circle.favorites.list)的结果: 第一次只取 1 条以得到总数, 总数更多时用同样的参数
 * 按总数再取一次全部。取到的收藏替换旧首页的收藏(内存和本地库), 产品列表的收藏标记随之更新。
 */
class FavoritesCallback extends JsonResponseHandler {

    static final String FAVORITES_LIST_URL =
            "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.favorites.list";

    private final MainActivity activity;
    private final Activity context;
    private final Request_Params params;

    FavoritesCallback(MainActivity activity, Activity context, Request_Params params) {
        this.activity = activity;
        this.context = context;
        this.params = params;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<List<FavoritesVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<FavoritesVo>>>() {
                }.getType());
        // A failed or data-less reply leaves the previous favourites and favoritesLoaded
        // untouched.
        if (result == null || result.isFailed() || result.getData() == null) {
            return;
        }
        List<FavoritesVo> favorites = result.getData();
        Integer total = result.getTotal_count();
        // For example, if 1 of 37 came back, page_no 1 and page_size 37 are requested. When that
        // reply brings all 37, this check fails and the list is stored. The same params object is
        // changed in place, so every other request field is reused.
        if (total != null && total > favorites.size()) {
            // 只取到一部分: 按总数取全部
            params.put("page_no", "1");
            params.put("page_size", String.valueOf(total));
            ApiClient.get(context, FAVORITES_LIST_URL, params, new FavoritesCallback(activity, context, params));
            return;
        }
        Map<String, Object> columns = new HashMap<String, Object>();
        // Only rows for the current uId are deleted before saving, so other users' rows stay in
        // the table.
        columns.put("uId", BaseVo.getuId());
        activity.favoritesDao.deleteByColumns(columns);
        activity.favoritesDao.saveList(favorites);
        activity.favorites.clear();
        activity.favorites.addAll(favorites);
        activity.favoritesLoaded = true;
        // The adapter may still be null if the reply arrives before the list is set up.
        if (activity.productAdapter != null) {
            activity.productAdapter.notifyDataSetChanged();
        }
    }
}
