package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Header row of an itinerary time slot (上午, 中午, 下午, 傍晚, 晚上), with the driving distance and
 * time from the place before it.
 */
public class TimerVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int day; // 第几天, 0-based
    private String timer; // 时段
    private String distanceToAbove; // 与上一地点的距离
    private String durationToAbove; // 与上一地点的驾车时间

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

    public String getDistanceToAbove() {
        return distanceToAbove;
    }

    public void setDistanceToAbove(String distanceToAbove) {
        this.distanceToAbove = distanceToAbove;
    }

    public String getDurationToAbove() {
        return durationToAbove;
    }

    public void setDurationToAbove(String durationToAbove) {
        this.durationToAbove = durationToAbove;
    }
}
