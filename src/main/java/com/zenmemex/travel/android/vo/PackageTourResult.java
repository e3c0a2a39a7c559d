/*
 * Read-only holder of one group tour shown to the member: its id, product name, logo, page link,
 * group size, price and state text. No setters are declared, so the values stay as they were
 * filled.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A group tour (组团游) of the member.
 */
public class PackageTourResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 组团id
    private String product_name; // 产品名称
    private String logo_rsurl; // 产品logo
    private String view_url; // 详情/分享页地址
    /**
     * Boxed, so a missing size stays null, and unboxing it to int without a null check throws
     * NullPointerException.
     */
    private Integer setup_group_number; // 成团人数
    private BigDecimal group_price; // 组团价
    private String state_label; // 状态名称

    public Long getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getView_url() {
        return view_url;
    }

    public Integer getSetup_group_number() {
        return setup_group_number;
    }

    public BigDecimal getGroup_price() {
        return group_price;
    }

    public String getState_label() {
        return state_label;
    }
}
