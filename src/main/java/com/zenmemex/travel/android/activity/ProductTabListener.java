/*
 * Shows or hides the activity's discount content area whenever the checked tab changes.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.zenmemex.travel.android.R;

/**
 * 优惠详情的页签: "优惠信息"(tab_info)显示优惠内容区(折扣表和翻页), 其它页签时隐藏。
 */
class ProductTabListener implements RadioGroup.OnCheckedChangeListener {

    private final PreferentialDetailActivity activity;

    ProductTabListener(PreferentialDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only tab_info shows it. Any other checked id, including -1 when the group is cleared,
        // hides it with GONE, so it also takes no layout space.
        activity.contentLayout.setVisibility(checkedId == R.id.tab_info ? View.VISIBLE : View.GONE);
    }
}
