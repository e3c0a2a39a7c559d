package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Times of the current snap-up (抢购) round, as text.
 */
public class SnappTimeVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cur_time; // 服务器当前时间
    private String start_time; // 开始时间
    private String end_time; // 结束时间

    public String getCur_time() {
        return cur_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
