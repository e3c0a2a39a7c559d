/*
 * Lets a vertical drag first scroll the whole layout up until its first child, the header, is out
 * of view, and then leaves further drags to the content below; a downward drag brings the header
 * back only once the current scrollable view reports it is at its top. onMeasure makes the layout
 * taller than its parent by the header's height, onInterceptTouchEvent decides which drags to
 * take, onTouchEvent turns them into scrollBy, and scrollTo keeps the offset between 0 and the
 * header's height. The page must pass its current scrollable view to getHelper(), or the top check
 * always passes.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 头部可以滑走的竖直布局: 第一个子 View 是头部, 往上滑时先把头部滑走, 头部全部滑走后再由当前
 * 页面的列表自己滚动; 往下滑时列表已到顶才把头部拉回来。
 * 测量时比父布局多出一个头部的高度, 头部滑走后下面的内容正好占满屏幕。
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper helper = new ScrollableHelper();
    private View headerView;
    /** 最多可以滑走的距离: 头部的高度 */
    private int maxScrollY;
    private int touchSlop;
    private float downX, downY, lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The header is the first child present after inflation; a layout built in code has no
            // header, so maxScrollY stays 0 and it never scrolls.
            headerView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            maxScrollY = headerView.getMeasuredHeight();
            // The first pass only finds the header's height; the second measures exactly that much
            // taller, e.g. a 1000 px parent and a 200 px header give 1200 px, so after 200 px of
            // scrolling the rest fills 1000 px.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec) + maxScrollY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // A drag is taken only once it passes the touch slop from the down point and is
                // more vertical than horizontal.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean up = dy < 0;
                    int y = getScrollY();
                    // 往上: 头部还没滑走; 往下: 头部滑走了一部分且列表已到顶
                    if ((up && y < maxScrollY) || (!up && y > 0 && helper.isTop())) {
                        dragging = true;
                        lastY = ev.getY();
                        // Returning true takes the rest of the gesture; lastY is reset here so the
                        // first scrollBy does not jump by the slop distance.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A finger moving up makes lastY - y positive and scrolls the content up; scrollBy
                // goes through scrollTo, which clamps the result.
                scrollBy(0, (int) (lastY - y));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // With maxScrollY 200, a request for 250 scrolls to 200 and one for -10 scrolls to 0.
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        if (y < 0) {
            y = 0;
        }
        super.scrollTo(x, y);
    }

    /**
     * 记着当前页面可滚动的 View(切换页面时更新), 用来判断它是否已滚到顶。
     */
    public static class ScrollableHelper {
        private View container;

        public void setCurrentScrollableContainer(View container) {
            this.container = container;
        }

        boolean isTop() {
            // canScrollVertically(-1) is false when the view cannot scroll further up, which
            // counts as at the top; no container also counts as at the top.
            return container == null || !container.canScrollVertically(-1);
        }
    }
}
