/*
 * Connects the pull gestures of the old home list to MainActivity: pulling down calls reload, and
 * pulling up calls loadProducts unless productPage says there is no next page.
 */
package com.zenmemex.travel.android;

import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * 旧首页列表: 下拉重新加载整页, 上拉加载下一页产品(最后一页之后只提示)。
 */
class RefreshListener extends OnPullRefreshListener<MListView> {

    private final MainActivity activity;

    RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<MListView> refreshView) {
        activity.reload();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<MListView> refreshView) {
        // productPage is null before the first reply, so the first pull-up always asks for
        // products.
        if (activity.productPage != null && !activity.productPage.isHasNext()) {
            ToastUtils.showToast(activity, "没有更多产品了");
            // No request is sent here, so no callback would close the indicator; it is closed
            // directly.
            refreshView.onRefreshComplete();
            return;
        }
        activity.loadProducts();
    }
}
