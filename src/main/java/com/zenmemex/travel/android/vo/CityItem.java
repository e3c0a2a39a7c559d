package com.zenmemex.travel.android.vo;

import com.zenmemex.travel.android.common.Scroller.ScrollableItem;

import java.io.Serializable;

/**
 * A city of the local city list: nickName is the shown name, fullName its spelling used for the
 * search filter (matched upper-cased).
 */
public class CityItem implements Serializable, ScrollableItem {

    private static final long serialVersionUID = 1L;

    private String nickName; // 城市名
    private String fullName; // 城市全拼

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The city's name, as its row shows it.
     */
    @Override
    public String getDisplayInfo() {
        return nickName;
    }
}
