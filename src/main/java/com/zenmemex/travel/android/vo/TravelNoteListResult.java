package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A travel note (游记), both as list entry and as detail.
 */
public class TravelNoteListResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id; // 游记id
    private String title; // 标题
    private String logo_rsurl; // 封面/作者头像
    private int state; // 状态: 0, 10, -25, 50 已发布
    private String user_name; // 作者
    private String intro3; // 作者的另一称呼, shown when user_name is null
    private Date create_time; // 创建时间
    private String content; // 内容(html)
    private List<Image> images; // 图片

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public int getState() {
        return state;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getIntro3() {
        return intro3;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * An image of the note with its description.
     */
    public static class Image implements Serializable {

        private static final long serialVersionUID = 1L;

        private String url; // 图片地址
        private String describe; // 图片描述(html)

        public String getUrl() {
            return url;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
