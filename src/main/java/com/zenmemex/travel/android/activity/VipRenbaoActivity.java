package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 (人保/安和保险): buyers of the insurer's partner products become VIP members. The
 * apply row opens the partner's page (AppConfig.insurancePartnerUrl); 常见问题 opens
 * VipQuestionActivity for RB. The screen itself is VipApplyActivity.
 */
public class VipRenbaoActivity extends VipApplyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_renbao;
    }

    @Override
    protected String getApplyUrl() {
        return AppConfig.insurancePartnerUrl;
    }

    @Override
    protected StateConst.JoinVip getQuestion() {
        return StateConst.JoinVip.RB;
    }
}
