/*
 * Wraps a ScrollView for the pull-to-refresh base and tells the base when a pull may begin. A pull
 * from the start is allowed only at scroll offset 0. A pull from the end is allowed once the
 * single content child is scrolled fully into view, or when there is no child.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 下拉刷新的 ScrollView; its content is the child declared inside it in XML.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        scrollView.setId(View.NO_ID);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View content = scrollView.getChildAt(0);
        // With no child there is nothing to scroll, so the end counts as reached.
        if (content == null) {
            return true;
        }
        // Padding is taken off because it is not part of the area the child scrolls through.
        int visibleHeight = scrollView.getHeight() - scrollView.getPaddingTop()
                - scrollView.getPaddingBottom();
        // Example: height 800 with no padding and content 2000 tall is ready at scrollY 1200 or
        // more; content 500 tall gives max(0, -300) = 0, so it is ready at the top.
        return scrollView.getScrollY() >= Math.max(0, content.getHeight() - visibleHeight);
    }
}
