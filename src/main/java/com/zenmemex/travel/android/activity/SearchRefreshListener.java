/*
 * On pull-up, loads the next page of scenic results for the text currently in the search box.
 */
package com.zenmemex.travel.android.activity;

import android.widget.ListView;

import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;

/**
 * 景区搜索结果: 上拉时按当前搜索词加载下一页。
 */
class SearchRefreshListener extends OnPullRefreshListener<ListView> {

    private final SearchScenicActivity activity;

    SearchRefreshListener(SearchScenicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // SearchResultCallback advances the activity's pageNo after each non-empty page, so
        // searching the same word again continues with the next page.
        activity.search(activity.searchEdit.getText().toString().trim());
    }
}
