/*
 * Switches the member-card screen between the card image tab and the records tab by toggling the
 * activity's header image, record list and empty hint, each guarded against null because the hint
 * is only built after a records reply. Opening the records tab calls loadOrders only while
 * orderAdapter is null, which the records reply handler fills on its first success, and only for a
 * logged-in member whose user_type is not "1".
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.MemberInfoMode;

/**
 * 我的会员卡的两个页签: "旅行会员卡" 显示会员卡图片, "会员卡记录" 显示消费记录列表,
 * 第一次切到记录时加载记录(只对已登录、能领会员卡的会员)。
 */
class MemberCardCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    private final MemberCardActivity activity;

    MemberCardCheckedChangeListener(MemberCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean records = checkedId == R.id.order_consumption;
        if (activity.headerImage != null) {
            activity.headerImage.setVisibility(records ? View.GONE : View.VISIBLE);
        }
        if (activity.orderListView != null) {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the card tab
            // is shown.
            activity.orderListView.setVisibility(records ? View.VISIBLE : View.INVISIBLE);
        }
        if (activity.emptyHint != null) {
            // The empty hint shows only on the records tab and only when no orders are held.
            activity.emptyHint.setVisibility(records && activity.orders.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (records && activity.orderAdapter == null && hasMemberCard()) {
            activity.loadOrders();
        }
    }

    /** 已登录且不是普通会员(user_type 1 要先加入会员): e-card 请求已发出 */
    private boolean hasMemberCard() {
        MemberInfoMode member = ApplicationWeekend.getMemberInfo();
        // A null stored member or user_type "1" returns false, so no records request starts from
        // the tab.
        return ApplicationWeekend.isLogin(activity) && member != null && !"1".equals(member.getUser_type());
    }
}
