/*
 * Plugs an MListView into the pull-to-refresh list container, which handles the pulls, the header
 * row and passing on the adapter.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.zenmemex.travel.android.common.MListView;

/**
 * 下拉刷新的 MListView (the home list, whose header holds horizontally swiped banners).
 */
public class MPullToRefreshListView extends PullToRefreshAdapterViewBase<MListView> {

    public MPullToRefreshListView(Context context) {
        super(context);
    }

    public MPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MListView createRefreshableView(Context context, AttributeSet attrs) {
        MListView listView = new MListView(context, attrs);
        // Replaces any id the shared XML attributes gave the list, so it does not take the
        // container's id.
        listView.setId(android.R.id.list);
        return listView;
    }
}
