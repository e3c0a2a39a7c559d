package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A product tag of the filter screen.
 */
public class Tag extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tag_id; // 标签id
    private String tag_name; // 标签名称

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
