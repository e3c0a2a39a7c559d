package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table of product details. DatabaseHelper creates and drops it; no code reads or writes its rows.
 */
@DatabaseTable(tableName = "product_detail")
public class ProductDetail extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;
}
