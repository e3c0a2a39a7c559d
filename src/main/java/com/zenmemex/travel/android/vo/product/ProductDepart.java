package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;

/**
 * A departure of a tour product: where and when the group gathers and where it returns.
 */
public class ProductDepart extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** departure id */
    private Long id;

    /** city of departure */
    private String depart_city_name;

    /** gathering time */
    private String gather_time;

    /** gathering place */
    private String gather_address;

    /** place of return */
    private String goback_address;

    /** notes on the gathering */
    private String gather_explain;

    /** detailed description */
    private String remarks;

    public Long getId() {
        return id;
    }

    public String getDepart_city_name() {
        return depart_city_name;
    }

    public String getGather_time() {
        return gather_time;
    }

    public String getGather_address() {
        return gather_address;
    }

    public String getGoback_address() {
        return goback_address;
    }

    public String getGather_explain() {
        return gather_explain;
    }

    public String getRemarks() {
        return remarks;
    }
}
