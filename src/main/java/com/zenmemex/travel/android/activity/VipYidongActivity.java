package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 (中国移动): mobile users who open the 优游通 service become VIP members. The apply
 * row opens the partner's page (AppConfig.partnerTripUrl); 常见问题 opens VipQuestionActivity for
 * YL. The screen itself is VipApplyActivity.
 */
public class VipYidongActivity extends VipApplyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_yidong;
    }

    @Override
    protected String getApplyUrl() {
        return AppConfig.partnerTripUrl;
    }

    @Override
    protected StateConst.JoinVip getQuestion() {
        return StateConst.JoinVip.YL;
    }
}
