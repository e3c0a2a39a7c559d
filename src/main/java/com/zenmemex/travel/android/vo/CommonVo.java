package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A cached server answer. Screens save the raw JSON of a reply under the screen name (aty), a data
 * type and a page number or an object id, and read it back to show something before the network
 * answers. CommonDao and the screens query it by the column names aty, data_page_no, data_type,
 * data_id and refrence_id.
 */
@DatabaseTable(tableName = "common_vo")
public class CommonVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;

    /** name of the screen that cached the data */
    @DatabaseField
    private String aty;

    /** page number of a paged list, 0 when not paged */
    @DatabaseField
    private int data_page_no;

    /** kind of the cached data within the screen */
    @DatabaseField
    private String data_type;

    /** id of the object the data belongs to (product, activity, travel) */
    @DatabaseField
    private long data_id;

    /** id of the object that the cached data refers to */
    @DatabaseField
    private long refrence_id;

    /** the cached data, usually the raw JSON answer */
    @DatabaseField
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setAty(String aty) {
        this.aty = aty;
    }

    public void setData_page_no(int data_page_no) {
        this.data_page_no = data_page_no;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public void setData_id(long data_id) {
        this.data_id = data_id;
    }

    public void setRefrence_id(long refrence_id) {
        this.refrence_id = refrence_id;
    }
}
