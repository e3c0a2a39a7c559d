package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Answer to an order (trade) add request.
 */
public class OrderAddResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id; // 订单id
    private int state; // 订单状态: 1 待确认, 2 待付款, 3/4/50 已完成
    private String trade_name; // 订单名称
    private BigDecimal pay_price; // 实付金额
    private String[] pay_channels; // 可用支付渠道
    private Long activity_group_order_id; // 伙拼单id, null when none

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public BigDecimal getPay_price() {
        return pay_price;
    }

    public String[] getPay_channels() {
        return pay_channels;
    }

    public Long getActivity_group_order_id() {
        return activity_group_order_id;
    }
}
