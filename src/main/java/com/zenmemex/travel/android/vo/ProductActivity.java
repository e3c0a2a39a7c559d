package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An activity a SKU takes part in. Types 31, 32 and 34 are seckill (秒杀) activities, 33 is a
 * group buy (组团).
 */
public class ProductActivity extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long activity_id; // 活动id
    private Integer type; // 活动类型: 31/32/34 秒杀, 33 组团
    private int do_activity; // 1 when the activity is running for this SKU
    private BigDecimal activity_price; // 活动价
    private Integer setup_group_number; // 成团人数
    private Date seckill_start_time; // 秒杀开始时间
    private Date seckill_end_time; // 秒杀结束时间
    private long diff; // device clock minus server clock, milliseconds

    public Long getActivity_id() {
        return activity_id;
    }

    public Integer getType() {
        return type;
    }

    public int getDo_activity() {
        return do_activity;
    }

    public BigDecimal getActivity_price() {
        return activity_price;
    }

    public Integer getSetup_group_number() {
        return setup_group_number;
    }

    public Date getSeckill_start_time() {
        return seckill_start_time;
    }

    public Date getSeckill_end_time() {
        return seckill_end_time;
    }

    public long getDiff() {
        return diff;
    }
}
