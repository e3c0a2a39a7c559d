/*
 * Shows the outcome of a WeChat payment and, on a first launch without a result, starts that
 * payment. onCreate reads the trade id, the group order id and the diy flag once, and later calls
 * to showResult and onClick rely on them, including after onNewIntent. A result can arrive in the
 * launching intent or in a later intent; both paths go through showResult. Each of the two buttons
 * opens another screen and then finishes this one.
 */
package com.zenmemex.travel.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mcxiaoke.bus.Bus;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.MemberOrderNewActivity;
import com.zenmemex.travel.android.activity.OrderDetailsNewActivity;
import com.zenmemex.travel.android.activity.PackageTourDetailActivity;
import com.zenmemex.travel.android.old_order.UtilsPayOld;
import com.zenmemex.travel.android.pay.PaymentHelper;
import com.zenmemex.travel.android.vo.BusEvent;

/**
 * 微信支付：支付页选了微信后打开本页，带 "payChannel"、"trade_id"(long)、"is_diy"，组团单另带
 * "activity_group_order_id"(long)。本页通过 PaymentHelper 取支付数据并调起微信(旧订单的支付页
 * PayForOldActivity 另带 "trade"，由 UtilsPayOld 取)；微信付款后带着结果(extra
 * "_wxapi_baseresp_errcode"：0 成功，-2 用户取消，其他失败)回到本页，本页显示该结果。
 * 取支付数据失败时 PaymentHelper 自己转到失败页并关闭本页。stubs 中的微信 SDK 总是以用户取消回来。
 */
public class WXPayEntryActivity extends DetailActivity implements View.OnClickListener {
    /**
     * Only the presence of this extra marks an intent as a returning result; its value is then
     * read as the code.
     */
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    /**
     * This is 0 when the extra is absent, and 0 both hides the look button and blocks the payment
     * start.
     */
    private long tradeId;
    /**
     * This is 0 when absent; only a positive id opens the group tour detail after success.
     */
    private long activityGroupOrderId;
    /**
     * This chooses which order screen the look button opens.
     */
    private boolean isDiy;
    private TextView flagView;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        setTitle("交易详情");
        flagView = (TextView) findViewById(R.id.tv_pay_flag);
        resultView = (TextView) findViewById(R.id.tv_pay_text);
        Button lookButton = (Button) findViewById(R.id.btn_look);
        Button goOnButton = (Button) findViewById(R.id.btn_go_on);
        lookButton.setOnClickListener(this);
        goOnButton.setOnClickListener(this);

        Intent intent = getIntent();
        tradeId = intent.getLongExtra("trade_id", 0);
        activityGroupOrderId = intent.getLongExtra("activity_group_order_id", 0);
        isDiy = intent.getBooleanExtra("is_diy", false);
        // A launch that already carries a result returns before the payment start, so reopening
        // with a result never pays again. showResult sets the look button itself because this
        // branch skips the visibility line below.
        if (intent.hasExtra(ERR_CODE)) {
            showResult(intent.getIntExtra(ERR_CODE, -1));
            return;
        }
        String payChannel = intent.getStringExtra("payChannel");
        lookButton.setVisibility(tradeId > 0 ? View.VISIBLE : View.GONE);
        // A channel and a positive trade are both needed; if trade_id is missing, tradeId is 0 and
        // the screen shows "没有要支付的订单".
        if (!TextUtils.isEmpty(payChannel) && tradeId > 0) {
            resultView.setText("已发起微信支付，请在微信中完成付款");
            // The "trade" extra selects the old-order payer; otherwise PaymentHelper is used. Both
            // get the trade id as text.
            if (intent.hasExtra("trade")) {
                new UtilsPayOld(this).doPay(payChannel, String.valueOf(tradeId));
            } else {
                new PaymentHelper(this).startPay(payChannel, String.valueOf(tradeId), isDiy);
            }
        } else {
            resultView.setText("没有要支付的订单");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 微信付款后带着结果回到本页
        if (intent.hasExtra(ERR_CODE)) {
            showResult(intent.getIntExtra(ERR_CODE, -1));
        }
    }

    private void showResult(int errCode) {
        if (errCode == 0) {
            // On success, state 5 with the label 已付款 is posted on the default Bus for any
            // subscriber.
            BusEvent.TradeStateChangeEvent payEvent = new BusEvent.TradeStateChangeEvent();
            payEvent.setTradeId(tradeId);
            payEvent.setState(5);
            payEvent.setStateLabel("已付款");
            Bus.getDefault().post(payEvent);
            flagView.setText("✓");
            flagView.setTextColor(getResources().getColor(R.color.green));
            resultView.setText("购买成功");
            // For group orders, the tour detail opens on top, and this screen stays open.
            if (activityGroupOrderId > 0) {
                Intent intent = new Intent(this, PackageTourDetailActivity.class);
                intent.putExtra("id", String.valueOf(activityGroupOrderId));
                startActivity(intent);
            }
        } else {
            flagView.setText("✗");
            flagView.setTextColor(getResources().getColor(R.color.scrshop_price));
            // Only -2 is shown as a user cancel; any other nonzero code, such as -1, shows the
            // plain failure.
            resultView.setText(errCode == -2 ? "支付失败（用户取消）" : "支付失败");
        }
        // Setting the button here again covers launches that returned early in onCreate.
        findViewById(R.id.btn_look).setVisibility(tradeId > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.btn_look) {
            // A diy trade opens MemberOrderNewActivity without an id; any other trade opens its
            // own detail.
            if (isDiy) {
                intent.setClass(this, MemberOrderNewActivity.class);
            } else {
                intent.setClass(this, OrderDetailsNewActivity.class);
                intent.putExtra("id", String.valueOf(tradeId));
            }
        } else {
            // Any view other than the look button returns to the main screen. CLEAR_TOP with
            // SINGLE_TOP reuses an existing main instance and closes the screens above it.
            intent.setClass(this, MainV6Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        // Finishing keeps Back from returning to this result screen.
        finish();
    }
}
