/*
 * Holds one page of trades for one tab and, when run, appends the trades to that tab's list,
 * refreshes the tab's adapter and closes the pull-up indicator.
 */
package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.vo.TradeResult;

import java.util.List;

/**
 * 会员订单: 把本地库里读到的下一页订单接到页签 tab 的列表后面, 收起上拉提示。
 */
class MemberOrderAppendRunnable implements Runnable {

    private final MemberOrderActivity activity;
    private final int tab;
    private final List<TradeResult> trades;

    MemberOrderAppendRunnable(MemberOrderActivity activity, int tab, List<TradeResult> trades) {
        this.activity = activity;
        this.tab = tab;
        this.trades = trades;
    }

    @Override
    public void run() {
        // The data is added before notifyDataSetChanged so that the adapter redraws with the new
        // rows.
        activity.tradeLists.get(tab).addAll(trades);
        activity.tradeAdapter.getListAdapters().get(tab).notifyDataSetChanged();
        activity.tradeAdapter.getListViews().get(tab).onRefreshComplete();
    }
}
