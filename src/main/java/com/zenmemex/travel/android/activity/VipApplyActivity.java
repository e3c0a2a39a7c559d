package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员 through a partner: the screen shared by the partner pages (VipGuangfaActivity,
 * VipGuangxiActivity, VipRenbaoActivity, VipYidongActivity, VipUnionpayActivity). The apply row
 * (ll_apply) opens the partner's page in WebViewActivity; the 常见问题 row (tv_question) opens
 * VipQuestionActivity for the partner, on the pages that have one.
 * Each page gives its layout, its apply page and its FAQ entry.
 */
public abstract class VipApplyActivity extends DetailActivity implements View.OnClickListener {

    /** The page's layout; it holds ll_apply, and tv_question when getQuestion() is not null. */
    protected abstract int getLayoutId();

    /** The partner's page opened by the apply row; read on each tap. */
    protected abstract String getApplyUrl();

    /** The partner's FAQ entry, or null for a page without a 常见问题 row. */
    protected StateConst.JoinVip getQuestion() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setTitle("加入VIP会员");
        findViewById(R.id.ll_apply).setOnClickListener(this);
        if (getQuestion() != null) {
            TextView questionView = (TextView) findViewById(R.id.tv_question);
            setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
            questionView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_question:
                Intent questionIntent = new Intent(context, VipQuestionActivity.class);
                questionIntent.putExtra("join_vip", getQuestion());
                startActivity(questionIntent);
                break;
            case R.id.ll_apply:
                Intent applyIntent = new Intent(context, WebViewActivity.class);
                applyIntent.putExtra("url", getApplyUrl());
                startActivity(applyIntent);
                break;
            default:
                break;
        }
    }
}
