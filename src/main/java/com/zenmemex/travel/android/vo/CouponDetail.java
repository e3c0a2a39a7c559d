/*
 * Holds one coupon's details read-only: with only getters and no constructor, its fields can be
 * set only by reflection-based parsing or by deserialization.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Detail of one coupon (优券) of the member.
 */
public class CouponDetail extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A missing form reads as 0, which is neither documented form, so code branching on 1 or 2
     * needs a fallback.
     */
    private int item_form; // 券形式: 1 = 优游周末券, 2 = 优码
    private BigDecimal amount; // 面额
    private String item_no; // 优码
    private Date start_time; // 有效期开始
    private Date end_time; // 有效期结束
    private String state_label; // 状态名称
    private String description; // 使用说明

    public int getItem_form() {
        return item_form;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getItem_no() {
        return item_no;
    }

    public Date getStart_time() {
        return start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public String getState_label() {
        return state_label;
    }

    public String getDescription() {
        return description;
    }
}
