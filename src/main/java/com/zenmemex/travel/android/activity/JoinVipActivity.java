/*
 * Lists five membership options as tappable rows and opens a separate screen for whichever row is
 * tapped. initViews looks up the five rows and attaches one shared ClickListener to all of them.
 * Its onClick maps the clicked view's id to a target activity class and starts it.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;

/**
 * 加入VIP会员
 */
public class JoinVipActivity extends DetailActivity {
    private LinearLayout guangfaLayout;//广发VIP
    private LinearLayout telecomLayout;            //中国电信VIP
    private LinearLayout mobileLayout;            //中国移动VIP
    private LinearLayout guangxiLayout;            //广西VIP
    private LinearLayout piccLayout;            //人保VIP

    /**
     * A single instance is shared by all five rows; onClick tells the rows apart by view id.
     */
    private ClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_vip);
        initViews();
    }

    private void initViews() {
        setTitle("加入VIP会员");
        telecomLayout = (LinearLayout) this.findViewById(R.id.activity_join_vip_ll_chinatelecom);
        piccLayout = (LinearLayout) this.findViewById(R.id.activity_join_vip_ll_picc);
        guangfaLayout = (LinearLayout) this.findViewById(R.id.activity_join_vip_ll_guangfa);
        mobileLayout = (LinearLayout) this.findViewById(R.id.activity_join_vip_ll_chinamobile);
        guangxiLayout = (LinearLayout) this.findViewById(R.id.activity_join_vip_ll_guangxi);
        listener = new ClickListener();
        telecomLayout.setOnClickListener(listener);
        piccLayout.setOnClickListener(listener);
        guangfaLayout.setOnClickListener(listener);
        mobileLayout.setOnClickListener(listener);
        guangxiLayout.setOnClickListener(listener);
    }

    /**
     * Only the five rows registered in initViews use this listener, so every click from them
     * matches one of the named cases.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The intent is created without a target and gets its class inside the switch; the
            // default branch leaves it without one.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.activity_join_vip_ll_guangfa:    //广发
                    intent.setClass(JoinVipActivity.this, VipGuangfaActivity.class);
                    break;
                case R.id.activity_join_vip_ll_chinatelecom:    //中国电信
                    intent.setClass(JoinVipActivity.this, VipDianxinActivity.class);
                    break;
                case R.id.activity_join_vip_ll_chinamobile:    //中国移动
                    intent.setClass(JoinVipActivity.this, VipYidongActivity.class);
                    break;
                case R.id.activity_join_vip_ll_guangxi:    //广西
                    intent.setClass(JoinVipActivity.this, VipGuangxiActivity.class);
                    break;
                case R.id.activity_join_vip_ll_picc:    //人保
                    intent.setClass(JoinVipActivity.this, VipRenbaoActivity.class);
                    break;
                default:
                    break;
            }
            // Runs after whichever case matched, so each row needs only to set the class.
            startActivity(intent);
        }

    }
}
