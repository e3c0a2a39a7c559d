/*
 * Shows the join-VIP screen with two tappable rows handled by one shared listener. The question
 * row opens VipQuestionActivity with the join_vip extra set to StateConst.JoinVip.YZL. The message
 * row opens an SMS app with a recipient and message body already filled in.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 加入VIP会员页面
 */
public class VipDianxinActivity extends DetailActivity {
    private TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_dianxin);
        setTitle("加入VIP会员");
        findViewById(R.id.ll_msg).setOnClickListener(clickListener);

        questionView = (TextView) findViewById(R.id.activity_vip_dianxin_tv_question);
        setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
        questionView.setOnClickListener(clickListener);
    }

    /**
     * Initialized as a field, so it already exists when onCreate registers it on both views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_vip_dianxin_tv_question:
                    //常见问题
                    Intent intentYZL = new Intent(context, VipQuestionActivity.class);
                    intentYZL.putExtra("join_vip", StateConst.JoinVip.YZL);
                    startActivity(intentYZL);
                    break;
                case R.id.ll_msg:
                    //申请，发送短信
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:10001"));
                    intent.putExtra("address", new String("10001"));
                    intent.putExtra("sms_body", "KTYZL");
                    startActivity(intent);
                    break;
            }
        }
    };
}
