/*
 * Holds one discounted supplier as a row that ORMLite maps to the table zjk_supplier_vo, with its
 * discount price, validity period and keywords. There are no setters; the fields are filled by
 * ORMLite or by deserialization and read through the getters.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A supplier (商家) with a member discount, of the preferential (优惠) screens.
 */
@DatabaseTable(tableName = "zjk_supplier_vo")
public class ZjkSupplierVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The supplier id is the table's primary key, taken from the data rather than generated by the
     * database, so two records with the same supplier id refer to one row.
     */
    @DatabaseField(id = true)
    private long supplier_id; // 商家id
    @DatabaseField
    private String supplier_no; // 商家编号
    @DatabaseField
    private String supplier_name; // 商家名称
    @DatabaseField
    private String logo_rsurl; // 商家logo
    @DatabaseField
    private long scenic_average_price; // 优惠价
    @DatabaseField
    private Date start_time; // 有效期开始
    @DatabaseField
    private Date end_time; // 有效期结束
    @DatabaseField
    private String keyword; // 关键词, comma separated

    public long getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_no() {
        return supplier_no;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public long getScenic_average_price() {
        return scenic_average_price;
    }

    public Date getStart_time() {
        return start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public String getKeyword() {
        return keyword;
    }
}
