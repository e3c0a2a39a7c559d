package com.zenmemex.travel.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.HistorySearchMode;

import java.util.List;

/**
 * 景区搜索(SearchScenicActivity)的历史搜索词列表。
 */
class HistoryListAdapter extends BaseAdapter {

    private final SearchScenicActivity activity;
    private final List<HistorySearchMode> items;

    HistoryListAdapter(SearchScenicActivity activity, List<HistorySearchMode> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_old_search_history, parent, false);
        }
        String word = items.get(position).getSearchStr();
        ((TextView) convertView.findViewById(R.id.old_history_word)).setText(word == null ? "" : word);
        return convertView;
    }
}
