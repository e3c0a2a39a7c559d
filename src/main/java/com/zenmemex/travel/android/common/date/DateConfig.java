package com.zenmemex.travel.android.common.date;

/**
 * 日历的全局设置。由打开日历的页面写入，页面销毁时复原。
 */
public class DateConfig {

    /**
     * 是否为订单(预约)模式: 1 是，0 否。预约模式下日历不显示价格，只显示能否预约。
     */
    public static int orderMode = 0;
}
