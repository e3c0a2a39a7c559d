/*
 * Handles the reply for the first page of one tab. The page is stored as page 1 in the local
 * store, replacing the old rows. It then replaces the rows shown in the tab. When nothing was
 * shown from the store and the page has rows, the tab's page counter moves on.
 */
package com.zenmemex.travel.android.activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员订单一个页签的第一页(circle.trade.list): 存入本地库(替换这一页的旧数据)。
 * 本地原来没有数据时订单接到列表里并翻到下一页; 本地已显示第一页时换成服务器的数据。
 */
class MemberOrderResponseListener extends JsonResponseHandler {

    private final MemberOrderActivity activity;
    private final int tab;
    private final boolean hasNoLocalData;

    MemberOrderResponseListener(MemberOrderActivity activity, int tab, boolean hasNoLocalData) {
        this.activity = activity;
        this.tab = tab;
        this.hasNoLocalData = hasNoLocalData;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<List<TradeResult>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<TradeResult>>>() {
                }.getType());
        if (result == null || result.isFailed()) {
            // Errors are shown only when the tab had nothing from the store and is the page in
            // view; otherwise the stored rows stay silently.
            if (hasNoLocalData && activity.viewPager.getCurrentItem() == tab) {
                ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                        ? "订单加载失败" : result.getRet_msg());
            }
            return;
        }
        List<TradeResult> trades = result.getData();
        // Missing data leaves both the store and the list as they were; an empty list, by
        // contrast, clears them.
        if (trades == null) {
            return;
        }
        saveTrades(activity, activity.useStates[tab], 1, trades);
        List<TradeResult> shown = activity.tradeLists.get(tab);
        // Cleared and refilled in place, because the adapter shows this same list object.
        shown.clear();
        shown.addAll(trades);
        // With stored rows the counter was already advanced when they were shown, so it is not
        // advanced twice.
        if (hasNoLocalData && !trades.isEmpty()) {
            activity.pageNos[tab]++;
        }
        // The reply can come before the adapter is set up; the data is still kept in tradeLists.
        if (activity.tradeAdapter != null) {
            activity.tradeAdapter.getListAdapters().get(tab).notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (hasNoLocalData && activity.viewPager.getCurrentItem() == tab) {
            ToastUtils.showToast(activity, "网络不给力，请稍后再试");
        }
    }

    /**
     * 订单一页存入本地库, 先删去本会员这个状态这一页的旧数据
     */
    static void saveTrades(MemberOrderActivity activity, String useState, int pageNo, List<TradeResult> trades) {
        // Without a uId the delete filter holds only the state and the page number.
        TradeDao dao = new TradeDao(activity);
        Map<String, Object> columns = new HashMap<String, Object>();
        columns.put("use_state", useState);
        columns.put("page_no", pageNo);
        if (BaseVo.getuId() != null) {
            columns.put("uId", BaseVo.getuId());
        }
        dao.deleteByColumns(columns);
        dao.saveTrades(trades, useState, pageNo);
    }
}
