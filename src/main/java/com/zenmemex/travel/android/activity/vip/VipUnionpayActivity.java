package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;

/**
 * 加入VIP会员 (银联): UnionPay card holders who take the 银联优游通 member card become VIP members.
 * The apply row opens the card page (AppConfig.cardUrl). Same shape as VipGuangfaActivity; there
 * is no UnionPay FAQ page (StateConst.JoinVip has no entry for it), so there is no 常见问题 row.
 */
public class VipUnionpayActivity extends DetailActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_unionpay);
        setTitle("加入VIP会员");
        findViewById(R.id.ll_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_apply) {
            Intent applyIntent = new Intent(context, WebViewActivity.class);
            applyIntent.putExtra("url", AppConfig.cardUrl);
            startActivity(applyIntent);
        }
    }
}
