/*
 * Moves the order pager to the page whose position matches the checked tab's position in the
 * group.
 */
package com.zenmemex.travel.android.activity;

import android.widget.RadioGroup;

/**
 * 会员订单: 点页签切到对应的订单页。
 */
class MemberOrderCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final MemberOrderActivity activity;

    MemberOrderCheckListener(MemberOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        // The index is -1 when the checked id is not a child of the group. The page is set only
        // when it differs, so the matching page listener does not check the tab again in return.
        if (index >= 0 && activity.viewPager != null && activity.viewPager.getCurrentItem() != index) {
            activity.viewPager.setCurrentItem(index);
        }
    }
}
