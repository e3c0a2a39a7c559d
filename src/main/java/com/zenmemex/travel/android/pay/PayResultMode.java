package com.zenmemex.travel.android.pay;

/**
 * 支付接口(emall.order.pay / circle.trade.pay)的答复：{ret_flag, ret_msg, data}，data 是交给
 * 支付渠道的支付串(支付宝订单串、银联流水号、微信参数 JSON 或建行支付页地址)。
 */
public class PayResultMode {
    private String data;

    public String getData() {
        return data;
    }
}
