/*
 * Shows a summary of an order and lets the user pick one payment channel before continuing.
 * onCreate creates the click listener and then calls initView, which reads the trade, product
 * name, count and total price from the launching Intent. initView also wires three check boxes to
 * act as a single choice and preselects WeChat. Confirming with a channel chosen logs an analytics
 * event, forwards the channel and trade to the WeChat pay screen or the success screen, and closes
 * this screen.
 */
package com.zenmemex.travel.android.old_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.PlaceTradeResult;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

public class PayForOldActivity extends DetailActivity {

    private Button btnConfirm;
    /**
     * Created in onCreate before initView, which attaches it to the confirm button; creating it
     * later would leave the button without a listener.
     */
    private ClickListener clickListener;
    private TextView tvProductName;
    private TextView tvNum;
    private TextView tvTotalPrice;

    private MyCheckBox cbYinlian;
    private MyCheckBox cbWeiXin;
    private MyCheckBox cbZhiFuBao;
    /**
     * Null until the first check change and empty after the chosen box is unchecked; the confirm
     * handler treats both as no choice.
     */
    private String payChannel;
    private PlaceTradeResult trade;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_old);

        clickListener = new ClickListener();
        initView(getIntent());
    }


    /**
     * 初始化View
     */
    private void initView(Intent intent) {
        setTitle("支付订单");
        // pay() dereferences this trade's id, so the launching Intent must carry a "trade" extra.
        trade = (PlaceTradeResult) intent.getSerializableExtra("trade");

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(clickListener);

        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);

        setRightDrawable(R.string.ico_arrows_right, tvProductName, 16, R.color.icon);

        cbWeiXin = (MyCheckBox) findViewById(R.id.cb_weixin);
        cbZhiFuBao = (MyCheckBox) findViewById(R.id.cb_zhifubao);
        cbYinlian = (MyCheckBox) findViewById(R.id.cb_yinlian);


        // 勾选微信支付监听
        cbWeiXin.setOnCheckedChangeListener(cbWeiXin.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    // Unchecking the other boxes may fire their handlers, which blank payChannel;
                    // assigning the channel after those calls keeps the chosen value as the final
                    // one.
                    cbZhiFuBao.setChecked(false);
                    cbYinlian.setChecked(false);
                    payChannel = AppConfig.wechatpayChannel;

                } else {
                    payChannel = "";
                }
            }

        });

        // 勾选支付宝支付监听
        cbZhiFuBao.setOnCheckedChangeListener(cbZhiFuBao.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {

                    cbWeiXin.setChecked(false);
                    cbYinlian.setChecked(false);

                    payChannel = AppConfig.alipayChannel;
                } else {
                    payChannel = "";
                }
            }
        });

        // 勾选银联支付监听
        cbYinlian.setOnCheckedChangeListener(cbYinlian.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    cbZhiFuBao.setChecked(false);
                    cbWeiXin.setChecked(false);

                    payChannel = AppConfig.chinapayChannel;

                } else {
                    payChannel = "";
                }
            }
        });


        // Done after all three handlers are registered, so WeChat's handler runs and payChannel
        // starts as the WeChat channel instead of null.
        cbWeiXin.setChecked(true);
        // 获取上一页面传递过来的 数据

        tvProductName.setText(intent.getStringExtra("product_name"));
        // A missing "num" extra shows as X0.
        tvNum.setText("X" + intent.getIntExtra("num", 0));
        tvTotalPrice.setText(intent.getStringExtra("total_price") + " 元");

        findViewById(R.id.rl_unionpay).setVisibility(View.GONE);
    }

    /**
     * 点击进行支付
     */
    private void pay() {

        // Each known channel logs its own analytics event before navigating; a non-empty channel
        // matching none of them logs nothing but still proceeds.
        if (payChannel.equals(AppConfig.wechatpayChannel)) {
            // 微信
            MobclickAgent.onEvent(this, "PAY_SUCCESS_WECHATPAY");
        } else if (payChannel.equals(AppConfig.alipayChannel)) {
            // 支付宝
            MobclickAgent.onEvent(this, "PAY_SUCCESS_ALIPAY");
        } else if (payChannel.equals(AppConfig.chinapayChannel)) {
            // 银联
            MobclickAgent.onEvent(this, "PAY_SUCCESS_UNIONPAY");
        }

        Intent intent = new Intent();
        intent.putExtra("payChannel", payChannel);
        intent.putExtra("trade", trade);
        intent.putExtra("trade_id", trade.getTrade_id().longValue());
        // Only WeChat goes to WXPayEntryActivity; Alipay, UnionPay and any other channel go
        // straight to PaySuccessOldActivity with the same extras.
        if (payChannel.equals(AppConfig.wechatpayChannel)) {
            intent.setClass(this, WXPayEntryActivity.class);
        } else {
            intent.setClass(this, PaySuccessOldActivity.class);
        }
        startActivity(intent);
        // Finishing here removes the payment screen from the back stack, so going back from the
        // next screen does not return here.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        setResult(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * btnConfirm设置监听事件
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the confirm button is handled; clicks from any other view are ignored.
            switch (view.getId()) {
                case R.id.btn_confirm:
                    // 确定进入支付界面
                    // 判断 payChannel 值判断是否 选择了支付方式
                    if (payChannel == null || payChannel.equals("")) {
                        ToastUtils.showToast(context, "请选择一种支付方式!");
                    } else {
                        pay();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
