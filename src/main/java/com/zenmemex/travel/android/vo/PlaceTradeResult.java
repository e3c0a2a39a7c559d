package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * The trade handed to the pay screens (Intent extra "trade").
 */
public class PlaceTradeResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long trade_id; // 订单id

    public Long getTrade_id() {
        return trade_id;
    }

    public void setTrade_id(Long trade_id) {
        this.trade_id = trade_id;
    }
}
