package com.zenmemex.travel.android.activity.vip;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.VipApplyActivity;

/**
 * 加入VIP会员 (银联): UnionPay card holders who take the 银联优游通 member card become VIP members.
 * The apply row opens the card page (AppConfig.cardUrl). The screen itself is VipApplyActivity;
 * there is no UnionPay FAQ page (StateConst.JoinVip has no entry for it), so there is no 常见问题 row.
 */
public class VipUnionpayActivity extends VipApplyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_unionpay;
    }

    @Override
    protected String getApplyUrl() {
        return AppConfig.cardUrl;
    }
}
