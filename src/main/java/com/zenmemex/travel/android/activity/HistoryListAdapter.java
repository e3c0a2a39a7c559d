/*
 * Shows each stored search term as one row of the old history layout.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.vo.HistorySearchMode;

import java.util.List;

/**
 * 景区搜索(SearchScenicActivity)的历史搜索词列表。
 */
class HistoryListAdapter extends RowAdapter<HistorySearchMode> {

    HistoryListAdapter(SearchScenicActivity activity, List<HistorySearchMode> items) {
        super(activity, items, R.layout.item_old_search_history);
    }

    @Override
    protected void bind(View row, HistorySearchMode item, int position) {
        // Only the search string is bound; a null term shows as blank text so a reused row keeps
        // no earlier word.
        String word = item.getSearchStr();
        ((TextView) row.findViewById(R.id.old_history_word)).setText(word == null ? "" : word);
    }
}
