package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.VipTabActivity;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * VIP tab (bottom bar index 2) of the 云帆行 (yzl, telecom) brand: the member's VIP standing,
 * joining through the telecom SMS (VipDianxinActivity), the benefit description, my benefits and
 * the telecom FAQ.
 */
public class YzlVipActivity extends VipTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpVipTab(R.layout.activity_yzl_vip, "云帆行VIP", R.id.tv_vip_question);
    }

    @Override
    protected void showVipState() {
        if (!ApplicationWeekend.isLogin(context)) {
            showState("您还未登录，开通云帆行VIP会员享更多权益", true);
        } else if (ApplicationWeekend.isVip()) {
            showState("尊贵的云帆行VIP会员", false);
        } else {
            showState("您还不是云帆行VIP会员", true);
        }
    }

    @Override
    protected Class<?> joinActivity() {
        return VipDianxinActivity.class;
    }

    @Override
    protected Intent extraRowIntent() {
        Intent question = new Intent(context, VipQuestionActivity.class);
        question.putExtra("join_vip", StateConst.JoinVip.YZL);
        return question;
    }
}
