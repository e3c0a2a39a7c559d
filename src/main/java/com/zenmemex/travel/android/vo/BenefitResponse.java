package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * One benefit (会员权益预约) of the member. The times are epoch milliseconds.
 */
public class BenefitResponse extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 权益id
    private String serial_no; // 预约流水号
    private long create_time; // 创建时间, epoch milliseconds
    private String logo_rsurl; // 产品logo
    private String product_name; // 产品名称
    private String base_type; // 产品类型, e.g. "hotel"
    private long sku_id; // 规格id
    private String sku_name; // 规格名称
    private String state_label; // 状态名称
    private int sales_occasion_id; // 销售方式id
    private String sales_occasion_name; // 销售方式名称
    private long reserve_start_time; // 领票开始时间, epoch milliseconds
    private long reserve_end_time; // 领票结束时间, epoch milliseconds
    private long tour_date; // 出游/入住日期, epoch milliseconds
    private int bs_product_count; // 张数/间数
    private String member_name; // 会员姓名
    private String member_mobile; // 会员手机
    private Long app_id; // 应用id, may be null
    private Long partner_id; // 合作方id, may be null
    private String out_buy_link; // 外部购买链接

    public Long getId() {
        return id;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getBase_type() {
        return base_type;
    }

    public long getSku_id() {
        return sku_id;
    }

    public String getSku_name() {
        return sku_name;
    }

    /**
     * Never null: a missing label reads as "".
     */
    public String getState_label() {
        return state_label == null ? "" : state_label;
    }

    public int getSales_occasion_id() {
        return sales_occasion_id;
    }

    public String getSales_occasion_name() {
        return sales_occasion_name;
    }

    public long getReserve_start_time() {
        return reserve_start_time;
    }

    public long getReserve_end_time() {
        return reserve_end_time;
    }

    public long getTour_date() {
        return tour_date;
    }

    public int getBs_product_count() {
        return bs_product_count;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_mobile() {
        return member_mobile;
    }

    public Long getApp_id() {
        return app_id;
    }

    public Long getPartner_id() {
        return partner_id;
    }

    public String getOut_buy_link() {
        return out_buy_link;
    }
}
