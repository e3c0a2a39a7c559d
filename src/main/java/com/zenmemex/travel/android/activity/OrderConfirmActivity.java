/*
 * onCreate reads the extras into three fields and picks the booking or the order texts. It fetches
 * the order only for a positive, non-diy trade id. onClick sends both buttons onward and closes
 * this page, so the same fields decide where "look" leads.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.OrderGetResult;

/**
 * 订单提交结果(待确认)：下单页已经把订单或预约交给服务器，服务器答复需要商家确认(状态 1)时打开本页。
 * 来自购物车/领票时带 "trade_id"(long)，购物车的行程订单另带 "is_diy"；来自预约页时带
 * "from" = "ProductBookingOrderActivity"。普通订单会按 id 取回订单并显示名称、数量、金额和状态。
 * 订单已经生成，所以本页一打开就 setResult(RESULT_OK)，让以 startActivityForResult 打开本页的
 * 下单页一起关闭，不会重复提交。
 */
public class OrderConfirmActivity extends DetailActivity implements View.OnClickListener {
    private long tradeId;
    private boolean isDiy;
    private boolean fromBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        // Set before anything else, so the result holds however the page is left, including by
        // back.
        setResult(RESULT_OK);
        // 0 means no trade id was passed, and every tradeId > 0 check relies on this default.
        tradeId = getIntent().getLongExtra("trade_id", 0);
        isDiy = getIntent().getBooleanExtra("is_diy", false);
        // A missing "from" gives null, which never equals the name, so the order texts are used.
        fromBooking = ProductBookingOrderActivity.class.getSimpleName().equals(getIntent().getStringExtra("from"));

        TextView titleView = (TextView) findViewById(R.id.tv_confirm_title);
        TextView hintView = (TextView) findViewById(R.id.tv_confirm_hint);
        if (fromBooking) {
            setTitle("预约结果");
            titleView.setText("预约已提交");
            hintView.setText("商家确认预约后会通知您，可在我的订单中查看预约进度。");
        } else {
            setTitle("订单结果");
            titleView.setText("订单已提交，等待确认");
            hintView.setText("商家确认订单后即可在我的订单中付款，请留意订单状态。");
        }
        findViewById(R.id.btn_look).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);

        // Diy orders and pages without an id skip the fetch. The order block is made visible only
        // inside loadOrder.
        if (tradeId > 0 && !isDiy) {
            loadOrder();
        }
    }

    private void loadOrder() {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        params.put("id", tradeId);
        ApiClient.post(this, AppConfig.orderGetUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<OrderGetResult> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<OrderGetResult>>() {
                }.getType());
                // An unreadable or failed answer returns silently and leaves the order block as
                // the layout has it.
                if (result == null || result.isFailed() || result.getData() == null) {
                    return;
                }
                OrderGetResult order = result.getData();
                // The name prefers the SKU name when it is non-empty, otherwise the order name.
                // For example, count 2 with a pay price of 128.50 shows x2 and 128.50 元.
                findViewById(R.id.ll_order).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_order_name)).setText(
                        order.getSku_name().length() > 0 ? order.getSku_name() : order.getOrder_name());
                ((TextView) findViewById(R.id.tv_order_count)).setText("x" + order.getOrder_count());
                ((TextView) findViewById(R.id.tv_order_price)).setText(
                        order.getPay_price() == null ? "" : order.getPay_price().toPlainString() + " 元");
                ((TextView) findViewById(R.id.tv_order_state)).setText(order.getState_label());
            }
        });
    }

    /**
     * "look" opens the detail of the single loaded order, passing the id as a string, or else the
     * member order list. The home button uses CLEAR_TOP and SINGLE_TOP so an existing main screen
     * is reused and the pages above it close.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.btn_look) {
            if (tradeId > 0 && !isDiy) {
                intent.setClass(this, OrderDetailsNewActivity.class);
                intent.putExtra("id", String.valueOf(tradeId));
            } else {
                intent.setClass(this, MemberOrderNewActivity.class);
            }
        } else {
            intent.setClass(this, MainV6Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        finish();
    }
}
