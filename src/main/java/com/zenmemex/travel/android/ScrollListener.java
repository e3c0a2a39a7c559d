/*
 * On each scroll, decides whether the divider bar in the list header has moved above the top of
 * the list. It then shows or hides bztjLayout to match. It reads only view positions and keeps no
 * state between calls.
 */
package com.zenmemex.travel.android;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 旧首页列表滚动: 列表头里的分隔栏滚出列表顶端后, 显示顶栏下悬浮的 bztj 栏, 滚回来时隐藏。
 */
class ScrollListener implements AbsListView.OnScrollListener {

    private final MainActivity activity;
    private final LinearLayout bztjLayout;
    private final LinearLayout dividerLayout;

    ScrollListener(MainActivity activity, LinearLayout bztjLayout, LinearLayout dividerLayout) {
        this.activity = activity;
        this.bztjLayout = bztjLayout;
        this.dividerLayout = dividerLayout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stays idle if either bar is missing or the screen is closing.
        if (bztjLayout == null || dividerLayout == null || activity.isFinishing()) {
            return;
        }
        boolean scrolledPast;
        // Any first visible item past position 0 means the header row has left the screen
        // entirely.
        if (firstVisibleItem > 0) {
            scrolledPast = true;
        } else {
            int[] dividerPos = new int[2];
            int[] listPos = new int[2];
            dividerLayout.getLocationInWindow(dividerPos);
            view.getLocationInWindow(listPos);
            // Compares window y-coordinates. With the list top at y=200 and the divider at y=180,
            // the divider is past. A divider that is not shown never counts as past.
            scrolledPast = dividerLayout.isShown() && dividerPos[1] <= listPos[1];
        }
        int visibility = scrolledPast ? View.VISIBLE : View.GONE;
        // Visibility is set only when it changes, not on every scroll frame.
        if (bztjLayout.getVisibility() != visibility) {
            bztjLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
