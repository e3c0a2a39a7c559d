package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A member activity of the activity list (emall.activity.list).
 */
@DatabaseTable(tableName = "activity_result")
public class ActivityResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;

    /** banner image */
    @DatabaseField
    private String banner_rsurl;

    /** page of the activity */
    @DatabaseField
    private String index_url;

    /** end of the activity */
    @DatabaseField
    private Date end_time;

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public String getIndex_url() {
        return index_url;
    }

    public Date getEnd_time() {
        return end_time;
    }
}
