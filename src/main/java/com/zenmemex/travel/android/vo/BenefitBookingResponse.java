package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Answer to a benefit booking (reserve add) request.
 */
public class BenefitBookingResponse extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String out_buy_link; // 外部购买链接, may be null

    public String getOut_buy_link() {
        return out_buy_link;
    }
}
