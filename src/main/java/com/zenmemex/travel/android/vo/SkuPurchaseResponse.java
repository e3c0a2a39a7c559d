package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Whether the member may buy a SKU, and why not (error_code, e.g. BIZ_ERR_BOOKING_NOT_REALNAME).
 */
public class SkuPurchaseResponse extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean salable; // 是否可购买
    private String error_code; // 不可购买的原因

    public boolean isSalable() {
        return salable;
    }

    public String getError_code() {
        return error_code;
    }
}
