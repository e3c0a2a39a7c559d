/*
 * Re-runs a search from a tapped history entry. saveHistory refreshes the entry's stored date,
 * then SearchScenicActivity.startNewSearch runs the query.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.vo.HistorySearchMode;

/**
 * 景区搜索: 点历史搜索词, 更新它的时间并按它重新搜索。
 */
class SearchHistoryItemClickListener implements AdapterView.OnItemClickListener {

    private final SearchScenicActivity activity;

    SearchHistoryItemClickListener(SearchScenicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are not HistorySearchMode, or that have no search text, are ignored.
        if (!(item instanceof HistorySearchMode) || ((HistorySearchMode) item).getSearchStr() == null) {
            return;
        }
        String word = ((HistorySearchMode) item).getSearchStr();
        // For a word already stored for this phone, saveHistory updates its date instead of adding
        // a duplicate row.
        SearchTextFuncListener.saveHistory(activity, word);
        activity.startNewSearch(word);
    }
}
