package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Placeholder row of an itinerary time slot that has no item yet (自由活动). It is not a TimerVo:
 * the itinerary adapters tell the row kinds apart with instanceof.
 */
public class FreeActivityVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int day; // 第几天, 0-based
    private String timer; // 时段, e.g. "上午"
    private boolean showAdd; // 是否显示"添加"

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public boolean isShowAdd() {
        return showAdd;
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }
}
