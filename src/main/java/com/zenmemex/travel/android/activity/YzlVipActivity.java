package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.MyBenefitActivity;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * VIP tab (bottom bar index 2) of the 云帆行 (yzl, telecom) brand: the member's VIP standing,
 * joining through the telecom SMS (VipDianxinActivity), the benefit description, my benefits and
 * the telecom FAQ.
 */
public class YzlVipActivity extends ChanelActivity implements View.OnClickListener {
    private static final int REQUEST_LOGIN = 200;

    private TextView stateText;
    private Button joinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzl_vip);
        setTitle("云帆行VIP");
        setLeftButton(false);

        stateText = (TextView) findViewById(R.id.tv_vip_state);
        joinButton = (Button) findViewById(R.id.btn_join_vip);
        joinButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_vip_intro)).setText(AppBrandHelper.getIntroText());
        int[] rows = {R.id.tv_vip_desc, R.id.tv_my_benefit, R.id.tv_vip_question};
        for (int id : rows) {
            TextView row = (TextView) findViewById(id);
            setRightDrawable(R.string.ico_arrows_right, row, 12, R.color.icon);
            row.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ApplicationWeekend.isLogin(context)) {
            stateText.setText("您还未登录，开通云帆行VIP会员享更多权益");
            joinButton.setVisibility(View.VISIBLE);
        } else if (ApplicationWeekend.isVip()) {
            stateText.setText("尊贵的云帆行VIP会员");
            joinButton.setVisibility(View.GONE);
        } else {
            stateText.setText("您还不是云帆行VIP会员");
            joinButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_vip:
                startActivity(new Intent(context, VipDianxinActivity.class));
                break;
            case R.id.tv_vip_desc:
                startActivity(new Intent(context, VipDescV6Activity.class));
                break;
            case R.id.tv_my_benefit:
                if (ApplicationWeekend.isLogin(context)) {
                    startActivity(new Intent(context, MyBenefitActivity.class));
                } else {
                    Intent login = new Intent(context, LoginActivity.class);
                    login.putExtra("trunFlag", 108);
                    startActivityForResult(login, REQUEST_LOGIN);
                }
                break;
            case R.id.tv_vip_question:
                Intent question = new Intent(context, VipQuestionActivity.class);
                question.putExtra("join_vip", StateConst.JoinVip.YZL);
                startActivity(question);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            startActivity(new Intent(context, MyBenefitActivity.class));
        }
    }
}
