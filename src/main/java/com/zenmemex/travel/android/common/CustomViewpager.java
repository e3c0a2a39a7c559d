/*
 * A ViewPager that sizes its height to the page recorded for the current position, with swiping
 * that can be turned off. Callers register pages with addPageView under positions counting up from
 * 0 and call setCurrentPosition when the page changes. onMeasure then measures that page at its
 * natural height and forces the pager to exactly that height.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 描述  ：自定义viewpager
 */
public class CustomViewpager extends ViewPager {
    /**
     * 高度
     **/
    private int pageHeight = 0;
    /**
     * 添加每个页面
     **/
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();
    /**
     * 当前页面的位置
     **/
    private int currentPosition;
    /**
     * 是否可以滑动
     */
    private boolean scrollEnabled = true;

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size check assumes pages are keyed 0..size-1. When no page is recorded for the
        // position, the last pageHeight is reused, which is 0 at first.
        if (pageViews.size() > currentPosition) {
            View view = pageViews.get(currentPosition);
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = view.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
    }

    /**
     * 切换当前页面，并按页面高度设置布局高度
     *
     * @param position
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        // Writes the previously measured height into LinearLayout params, so the parent must be a
        // LinearLayout. setLayoutParams requests a layout, and the next onMeasure applies the new
        // page's height.
        if (pageViews.size() > position) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
            } else {
                params.height = pageHeight;
            }
            setLayoutParams(params);

        }
    }

    /**
     * 记录指定位置的页面
     *
     * @param view
     * @param position
     */
    public void addPageView(View view, int position) {
        pageViews.put(position, view);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is disabled, touches are consumed here without paging. Interception is
        // declined so child views still get their events.
        if (!scrollEnabled) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollble(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

}
