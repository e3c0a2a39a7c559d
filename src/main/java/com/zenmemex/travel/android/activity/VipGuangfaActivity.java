package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 (广发/恒信银行): holders of the bank's co-branded credit card become VIP members.
 * The apply row opens the card page (AppConfig.coBrandCardUrl); 常见问题 opens
 * VipQuestionActivity for GF. The screen itself is VipApplyActivity.
 */
public class VipGuangfaActivity extends VipApplyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_guangfa;
    }

    @Override
    protected String getApplyUrl() {
        return AppConfig.coBrandCardUrl;
    }

    @Override
    protected StateConst.JoinVip getQuestion() {
        return StateConst.JoinVip.GF;
    }
}
