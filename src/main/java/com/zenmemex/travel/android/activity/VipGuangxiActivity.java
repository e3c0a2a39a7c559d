package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 (广西/桂林银行): holders of the bank's 优游通 credit card become VIP members. The apply
 * row opens the card page (AppConfig.creditCardUrl); 常见问题 opens VipQuestionActivity for GL.
 * Same shape as VipGuangfaActivity.
 */
public class VipGuangxiActivity extends DetailActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_guangxi);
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
                questionIntent.putExtra("join_vip", StateConst.JoinVip.GL);
                startActivity(questionIntent);
                break;
            case R.id.ll_apply:
                Intent applyIntent = new Intent(context, WebViewActivity.class);
                applyIntent.putExtra("url", AppConfig.creditCardUrl);
                startActivity(applyIntent);
                break;
            default:
                break;
        }
    }
}
