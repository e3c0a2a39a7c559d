/*
 * Handles the reply for a later page of one tab. The page is stored locally through
 * MemberOrderResponseListener.saveTrades. Then the rows are appended and the tab's page counter is
 * advanced, or rows already shown are replaced by id. The pull-up indicator is closed in onFinish
 * whatever the outcome.
 */
package com.zenmemex.travel.android.activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.List;

/**
 * 会员订单当前页签的下一页(circle.trade.list): 存入本地库。本地没有这一页时订单接到列表
 * 后面并翻页; 本地已接上这一页时, 列表里同一订单换成服务器的数据。结束时收起上拉提示。
 */
class MemberOrderMoreResponseListener extends JsonResponseHandler {

    private final MemberOrderActivity activity;
    private final boolean noLocalData;
    private final int tab;
    /** 请求的页码 */
    private final int pageNo;

    MemberOrderMoreResponseListener(MemberOrderActivity activity, boolean noLocalData, int tab) {
        this.activity = activity;
        this.noLocalData = noLocalData;
        this.tab = tab;
        // pageNos holds the next page to show. Example: pageNos[tab] = 3. Without local data page
        // 3 is requested. With local data the counter was already advanced past the page shown
        // from the store, so page 2 is meant.
        this.pageNo = noLocalData ? activity.pageNos[tab] : activity.pageNos[tab] - 1;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<List<TradeResult>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<TradeResult>>>() {
                }.getType());
        // A null or failed result shows the server message, or a default text, and leaves the list
        // unchanged.
        if (result == null || result.isFailed()) {
            ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                    ? "订单加载失败" : result.getRet_msg());
            return;
        }
        List<TradeResult> trades = result.getData();
        // An empty page says "no more orders" only when nothing came from the store; otherwise the
        // rows already shown stand.
        if (trades == null || trades.isEmpty()) {
            if (noLocalData) {
                ToastUtils.showToast(activity, "没有更多订单了");
            }
            return;
        }
        // The stored copy of this page is replaced before the list is updated, so the store
        // matches what the server sent.
        MemberOrderResponseListener.saveTrades(activity, activity.useStates[tab], pageNo, trades);
        List<TradeResult> shown = activity.tradeLists.get(tab);
        if (noLocalData) {
            shown.addAll(trades);
            // The counter advances only when rows were appended, so the next pull asks for the
            // following page.
            activity.pageNos[tab]++;
        } else {
            // Every shown row with the same trade id is swapped for the fresh one; trades not
            // already shown are not added.
            for (TradeResult fresh : trades) {
                for (int i = 0; i < shown.size(); i++) {
                    Long shownId = shown.get(i).getTrade_id();
                    if (shownId != null && shownId.equals(fresh.getTrade_id())) {
                        shown.set(i, fresh);
                    }
                }
            }
        }
        activity.tradeAdapter.getListAdapters().get(tab).notifyDataSetChanged();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtils.showToast(activity, "网络不给力，请稍后再试");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Runs after success and failure alike, so the pull-up indicator always closes.
        activity.tradeAdapter.getListViews().get(tab).onRefreshComplete();
    }
}
