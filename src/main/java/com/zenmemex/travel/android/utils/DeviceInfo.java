/*
 * Static helpers that each read one fact about the device or the running app from Android system
 * services, Build constants, a system property or /proc/cpuinfo, with no state shared between
 * them. The three telephony readers check a runtime permission through CommonUtils first and
 * return an empty string when it is missing, so the TelephonyManager call is never reached without
 * it. Several readers catch their own failures and fall back to null, "" or 0, so callers should
 * treat those values as "not available".
 */
package com.zenmemex.travel.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceInfo {

    /**
     * 获取屏幕高度
     * @param activity
     * @return
     */
    public static int getScreenHeight(Activity activity) {
        // Display.getHeight is deprecated; the height comes from the default display of the given
        // activity's window manager, in pixels.
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 获取IMEI号
     *
     * @param ctx
     * @return
     */
    public static String getDeviceId2(Context ctx) {
        // The empty string is the result when READ_PHONE_STATE is not granted; with it, the value
        // is whatever getDeviceId returns.
        if (!CommonUtils.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressWarnings("deprecation")
        String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * 获取build.prop 中serialno值
     *
     * @return
     */
    public static String getSerialNumber(Context context) {

        String serialNumber = null;
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection;
            // get(String) is static, so the Class object passed as the invoke target is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or method, is printed and the method
            // returns null.
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * 获取IMSI号
     *
     * @param ctx
     * @return
     */
    public static String getSubscriberId2(Context ctx) {
        // Same permission gate as getDeviceId2; with permission, getSubscriberId can still return
        // null when no subscriber ID is available.
        if (!CommonUtils.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return imsi;
    }

    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String getCpuInfo() {
        String cpufreq[] = null;
        BufferedReader br = null;
        try {
            // Only the first line of /proc/cpuinfo is read.
            FileReader cpuInfo = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(cpuInfo);
            String input = br.readLine();
            // The limit of 2 splits at the first colon followed by whitespace and keeps any later
            // colons in the value, e.g. "Processor\t: AArch64 rev 4" gives ["Processor\t",
            // "AArch64 rev 4"].
            cpufreq = input.split(":\\s+", 2);
            for (int i = 0; i < cpufreq.length; i++) {
            }
            // A first line without a colon plus whitespace gives a one-element array, and an empty
            // file gives a null line; the resulting runtime exceptions propagate to the caller,
            // since only I/O exceptions are caught.
            return cpufreq[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle on the normal return and on errors
            // alike.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, including a missing file, was caught and printed.
        return "";
    }

    /**
     * 获取可用内存大小
     *
     * @param ctx
     * @return
     */
    public static long getAvailableMemory(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // availMem is the system-wide available memory in bytes as reported by ActivityManager,
        // not this app's heap.
        return info.availMem;
    }

    /**
     * 获取mac地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress2(Context context) {
        // Unlike the telephony readers, no permission check is made before reading the Wi-Fi
        // connection info.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取Android API版本号
     *
     * @return
     */
    public static int getSdkVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK holds the API level as a string, e.g. "28" gives 28; a value that
            // does not parse leaves the result at 0.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    public static String getPhoneNumber(Context ctx) {
        // This reader gates on READ_SMS rather than READ_PHONE_STATE; without it the result is "",
        // and with it getLine1Number may still be null or empty.
        if (!CommonUtils.hasPermissions(ctx, Manifest.permission.READ_SMS)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        return number;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        return model;
    }

    /**
     * android系统版本号
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        return version;
    }

    public static Integer getVersionCode(Context ctx) {
        Integer code = 0;
        try {
            // Looks up this app's own package with no flags; any failure is printed and 0 is
            // returned.
            code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

}
