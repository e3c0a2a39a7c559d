package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

import java.util.List;

/**
 * 详情页顶部 tab 联动: when a page is selected, its tab turns green and shows its underline; the
 * other tabs turn grey and hide theirs. indicators.get(i) and tabs.get(i) belong to page i. The
 * first page is marked at construction, since the pager reports only later changes.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private List<View> indicators;
    private List<TextView> tabs;
    private int selectedColor;
    private int normalColor;

    public PageChangeListener(Activity activity, List<View> indicators, List<TextView> tabs) {
        this.indicators = indicators;
        this.tabs = tabs;
        selectedColor = activity.getResources().getColor(R.color.green);
        normalColor = activity.getResources().getColor(R.color.content_text_color);
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (indicators != null) {
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).setTextColor(i == position ? selectedColor : normalColor);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
