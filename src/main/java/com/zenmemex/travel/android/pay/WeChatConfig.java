package com.zenmemex.travel.android.pay;

/**
 * WeChat settings of the running package (set by AppConfig.applyPackageChannel).
 */
public class WeChatConfig {
    /** 微信 AppId */
    public static String appId;
}
