/*
 * Carries one product of an activity with its prices, stock limit, sellable flag and the timing of
 * the next seckill round. The getters return the stored fields unchanged, so any defaulting or
 * formatting happens in the code that reads them.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A product taking part in an activity (flash sale, seckill).
 */
public class ActivityProductResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an id missing from the data stays 0 rather than null.
     */
    private long id; // 产品id, 0 when absent
    private String product_name; // 产品名称
    private String base_type; // 产品类型, e.g. "hotel"
    private String logo_rsurl; // 产品logo
    private String banner_rsurl; // 产品banner
    /**
     * BigDecimal keeps exact decimal prices; with no initial value, either price may be null.
     */
    private BigDecimal sale_price; // 活动价
    private BigDecimal market_price; // 原价
    private boolean salable; // 是否可售
    private int total_count; // 限量份数
    /**
     * StringUtils.split(sku_ids, ",") turns "3,7" into {"3", "7"}.
     */
    private String sku_ids; // 参与活动的规格id, comma separated
    private Date current_system_time; // 服务器当前时间
    private Date next_seckill_start_time; // 下一场秒杀开始时间
    private Date next_seckill_end_time; // 下一场秒杀结束时间

    public long getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getBase_type() {
        return base_type;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public boolean isSalable() {
        return salable;
    }

    public int getTotal_count() {
        return total_count;
    }

    public String getSku_ids() {
        return sku_ids;
    }

    /**
     * Returns the stored Date itself, so changing it changes this object.
     */
    public Date getCurrent_system_time() {
        return current_system_time;
    }

    public Date getNext_seckill_start_time() {
        return next_seckill_start_time;
    }

    public Date getNext_seckill_end_time() {
        return next_seckill_end_time;
    }
}
