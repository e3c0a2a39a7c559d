/*
 * Turns a pull-up gesture on the supplier list into a call to the activity's loadSuppliers; that
 * method decides which page is requested and how the reply is handled.
 */
package com.zenmemex.travel.android.activity;

import android.widget.ListView;

import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;

/**
 * 优惠景区: 上拉加载下一页商家。
 */
class SupplierRefreshListener extends OnPullRefreshListener<ListView> {

    private final PreferentialActivity activity;

    SupplierRefreshListener(PreferentialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadSuppliers();
    }
}
