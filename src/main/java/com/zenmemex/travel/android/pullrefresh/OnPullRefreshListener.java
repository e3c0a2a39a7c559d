package com.zenmemex.travel.android.pullrefresh;

import android.view.View;

/**
 * A refresh listener to extend. A pull that is not overridden has nothing to load, so it ends
 * the refresh at once instead of leaving the indicator up.
 */
public class OnPullRefreshListener<T extends View> implements PullToRefreshBase.OnRefreshListener2<T> {

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
        refreshView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
        refreshView.onRefreshComplete();
    }
}
