package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;

/**
 * A virtual item included in a package sku (a service, a voucher).
 */
public class SkuVirtual extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** type of the item */
    private String base_type;

    /** item name */
    private String item_name;

    /** quantity, as text */
    private String item_count;

    /** when the item can be used */
    private String use_time;

    /** remarks */
    private String remarks;

    public String getBase_type() {
        return base_type;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getUse_time() {
        return use_time;
    }

    public String getRemarks() {
        return remarks;
    }
}
