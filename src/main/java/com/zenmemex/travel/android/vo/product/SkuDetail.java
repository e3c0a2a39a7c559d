package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.util.Date;

/**
 * A product included in a sku (a ticket, a hotel room, a simple product), with its merchant and
 * usage rules.
 */
public class SkuDetail extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id of the sku detail */
    private Long id;

    /** product type: ticket, hotel, simple, ssimple, ... */
    private String base_type;

    /** name of the included product */
    private String goods_name;

    /** how many of the product the sku includes */
    private Integer bs_product_count;

    /** number of nights of a hotel room */
    private int continuous_day_num;

    /** 1 when a use date must be chosen */
    private int is_need_assign;

    /** 1 when a show session must be chosen */
    private int is_screening;

    /** 1 when a delivery address is needed */
    private Integer is_need_take_address;

    /** description */
    private String detail_desc;

    /** who counts as a child, e.g. a height limit */
    private String child_define;

    /** where the product is collected */
    private String take_address;

    /** notes on collecting the product */
    private String take_notice;

    /** bed type of a hotel room */
    private String bed_type;

    /** bed width in metres, 0 when unknown */
    private double bed_width;

    /** room area in square metres, 0 when unknown */
    private int area;

    /** network access of a hotel room */
    private String net_type;

    /** meals included with a hotel room */
    private String with_meal;

    /** days the product stays valid after the sale */
    private Integer sold_valid_days;

    /** first day of use */
    private Date use_start_date;

    /** last day of use */
    private Date use_end_date;

    /** days after the sale the use starts */
    private Integer use_start_days;

    /** days after the sale the use ends */
    private Integer use_end_days;

    /** comma separated dates the product cannot be used */
    private String unusable_date;

    /** merchant id */
    private Long merchant_id;

    /** merchant name */
    private String merchant_name;

    /** merchant address */
    private String merchant_address;

    /** merchant phone number */
    private String merchant_mobile;

    /** merchant position, "longitude,latitude" */
    private String merchant_coords;

    public Long getId() {
        return id;
    }

    public String getBase_type() {
        return base_type;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public Integer getBs_product_count() {
        return bs_product_count;
    }

    public int getContinuous_day_num() {
        return continuous_day_num;
    }

    public int getIs_need_assign() {
        return is_need_assign;
    }

    public int getIs_screening() {
        return is_screening;
    }

    public Integer getIs_need_take_address() {
        return is_need_take_address;
    }

    public String getDetail_desc() {
        return detail_desc;
    }

    public String getChild_define() {
        return child_define;
    }

    public String getTake_address() {
        return take_address;
    }

    public String getTake_notice() {
        return take_notice;
    }

    public String getBed_type() {
        return bed_type;
    }

    public double getBed_width() {
        return bed_width;
    }

    public int getArea() {
        return area;
    }

    public String getNet_type() {
        return net_type;
    }

    public String getWith_meal() {
        return with_meal;
    }

    public Integer getSold_valid_days() {
        return sold_valid_days;
    }

    public Date getUse_start_date() {
        return use_start_date;
    }

    public Date getUse_end_date() {
        return use_end_date;
    }

    public Integer getUse_start_days() {
        return use_start_days;
    }

    public Integer getUse_end_days() {
        return use_end_days;
    }

    public String getUnusable_date() {
        return unusable_date;
    }

    public Long getMerchant_id() {
        return merchant_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getMerchant_address() {
        return merchant_address;
    }

    public String getMerchant_mobile() {
        return merchant_mobile;
    }

    public String getMerchant_coords() {
        return merchant_coords;
    }
}
