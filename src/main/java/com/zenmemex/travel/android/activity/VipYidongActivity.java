package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 (中国移动): mobile users who open the 优游通 service become VIP members. The apply
 * row opens the partner's page (AppConfig.partnerTripUrl); 常见问题 opens VipQuestionActivity for
 * YL. Same shape as VipGuangfaActivity.
 */
public class VipYidongActivity extends DetailActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_yidong);
        setTitle("加入VIP会员");
        findViewById(R.id.ll_apply).setOnClickListener(this);
        TextView questionView = (TextView) findViewById(R.id.tv_question);
        setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
        questionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_question:
                Intent questionIntent = new Intent(context, VipQuestionActivity.class);
                questionIntent.putExtra("join_vip", StateConst.JoinVip.YL);
                startActivity(questionIntent);
                break;
            case R.id.ll_apply:
                Intent applyIntent = new Intent(context, WebViewActivity.class);
                applyIntent.putExtra("url", AppConfig.partnerTripUrl);
                startActivity(applyIntent);
                break;
            default:
                break;
        }
    }
}
