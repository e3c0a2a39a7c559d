package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * One screening (场次) of a show product on a given date.
 */
public class CircusDataResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 场次id
    private Date start; // 开始时间
    private Date end; // 结束时间

    public Long getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
