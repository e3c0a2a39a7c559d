/*
 * Runs when the scenic search has no further page: it shows a toast and ends the pull-up refresh
 * on the result list.
 */
package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * 景区搜索结果已到最后一页: 提示并收起上拉提示。
 */
class SearchEndRunnable implements Runnable {

    private final SearchScenicActivity activity;

    SearchEndRunnable(SearchScenicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtils.showToast(activity, "已经是最后一页了");
        // Ends the list's refresh state so it stops showing as loading.
        activity.resultListView.onRefreshComplete();
    }
}
