package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * One choice of a filter grid: its shown name, the value sent for it, and whether it is selected.
 */
public class SelectItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String item_name; // 显示名称
    private int value; // 对应的值
    private boolean select; // 是否选中

    public SelectItem(String item_name, int value) {
        this.item_name = item_name;
        this.value = value;
    }

    public String getItem_name() {
        return item_name;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
