package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A POS order (a purchase paid with the member card at a supplier) of the member card screen.
 */
public class PosResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String supplier_name; // 商家名称
    private BigDecimal amount; // 消费金额
    private BigDecimal discount_amount; // 优惠金额
    private Date pos_time; // 消费时间

    public String getSupplier_name() {
        return supplier_name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getDiscount_amount() {
        return discount_amount;
    }

    public Date getPos_time() {
        return pos_time;
    }
}
