package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A content item of a column (news, travel note, city, province, link), as the server sends it.
 */
@DatabaseTable(tableName = "content_vo")
public class ContentVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;

    /** title */
    @DatabaseField
    private String title;

    /** text or HTML content */
    @DatabaseField
    private String content;

    /** first introduction line, the source of a news item */
    @DatabaseField
    private String intro1;

    /** name of the column the content belongs to */
    @DatabaseField
    private String column_name;

    /** kind of news item: 1 or 2 pick the list layout, null for the default one */
    @DatabaseField
    private Integer consult_type;

    /** logo image */
    @DatabaseField
    private String logo_rsurl;

    /** picture (or video) */
    @DatabaseField
    private String pic_rsurl;

    /** image urls of the item */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] images;

    /** link the item opens */
    @DatabaseField
    private String url;

    /** province code, for province and city items */
    @DatabaseField
    private String province_code;

    /** creation time */
    @DatabaseField
    private Date create_time;

    /** id of the column the content belongs to (cache queries select by it) */
    @DatabaseField
    private Long column_id;

    /** city the content was loaded for (cache queries select by it) */
    @DatabaseField
    private String city_name;

    /** whether the content has expired (往期) */
    @DatabaseField
    private boolean expire;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getIntro1() {
        return intro1;
    }

    public String getColumn_name() {
        return column_name;
    }

    public Integer getConsult_type() {
        return consult_type;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getPic_rsurl() {
        return pic_rsurl;
    }

    public String[] getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public String getProvince_code() {
        return province_code;
    }

    public Date getCreate_time() {
        return create_time;
    }
}
