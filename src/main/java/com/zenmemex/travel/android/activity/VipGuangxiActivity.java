package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 (广西/桂林银行): holders of the bank's 优游通 credit card become VIP members. The apply
 * row opens the card page (AppConfig.creditCardUrl); 常见问题 opens VipQuestionActivity for GL.
 * The screen itself is VipApplyActivity.
 */
public class VipGuangxiActivity extends VipApplyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_guangxi;
    }

    @Override
    protected String getApplyUrl() {
        return AppConfig.creditCardUrl;
    }

    @Override
    protected StateConst.JoinVip getQuestion() {
        return StateConst.JoinVip.GL;
    }
}
