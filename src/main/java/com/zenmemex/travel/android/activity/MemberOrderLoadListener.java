/*
 * Pulling up the order list asks the activity to load the next page of the current tab.
 */
package com.zenmemex.travel.android.activity;

import android.widget.ListView;

import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;

/**
 * 会员订单: 订单列表上拉时加载当前页签的下一页。
 */
class MemberOrderLoadListener extends OnPullRefreshListener<ListView> {

    private final MemberOrderActivity activity;

    MemberOrderLoadListener(MemberOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Which tab and page are loaded is decided in loadMoreTrades, not here.
        activity.loadMoreTrades();
    }
}
