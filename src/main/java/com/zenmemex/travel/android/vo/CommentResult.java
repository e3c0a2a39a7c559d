package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment on a product or travel note, with its replies as children.
 */
public class CommentResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long user_id; // 评论人id, 0 for a reply of the shop/system
    private String user_name; // 评论人
    private String content; // 评论内容
    private Date create_time; // 评论时间
    private String[] images; // 评论图片地址
    private int praise_num; // 点赞数
    private List<CommentResult> children; // 回复

    public long getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getContent() {
        return content;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public String[] getImages() {
        return images;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public List<CommentResult> getChildren() {
        return children;
    }
}
