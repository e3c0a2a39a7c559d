/*
 * Keeps the tab group in step with the pager by checking the tab at the selected page's position.
 */
package com.zenmemex.travel.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 会员订单: 滑到一页时选中对应的页签。
 */
class MemberOrderPageListener implements ViewPager.OnPageChangeListener {

    private final MemberOrderActivity activity;

    MemberOrderPageListener(MemberOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        View tab = activity.tabGroup.getChildAt(position);
        // Checking only when the tab differs stops MemberOrderCheckListener from setting the page
        // again. A position with no tab is ignored.
        if (tab != null && activity.tabGroup.getCheckedRadioButtonId() != tab.getId()) {
            activity.tabGroup.check(tab.getId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
