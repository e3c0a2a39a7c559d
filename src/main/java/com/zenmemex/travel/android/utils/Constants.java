package com.zenmemex.travel.android.utils;

/**
 * Values fixed for the running package (set by AppConfig.applyPackageChannel).
 */
public class Constants {
    /** 当前应用包名 */
    public static String appPackageName;
    /** 分享 AppId */
    public static String shareAppId;
    /** 分享 AppKey */
    public static String shareAppKey;
}
