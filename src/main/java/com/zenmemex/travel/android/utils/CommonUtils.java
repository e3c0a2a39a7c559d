package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

/**
 * 通用工具: screen metrics, permissions, files.
 */
public class CommonUtils {

    /** 屏幕宽高(像素) */
    public static int screenWidth;
    public static int screenHeight;
    /** 屏幕密度 */
    public static float density;
    public static float scaledDensity;
    public static int densityDpi;

    public static void initDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        densityDpi = metrics.densityDpi;
    }

    /**
     * 是否已获得全部权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 目录下的所有文件(含子目录), 加到 files 并返回它
     */
    public static List<File> listFilesRecursive(String dir, List<File> files) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFilesRecursive(child.getAbsolutePath(), files);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    public static long getTotalFileSize(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child.getAbsolutePath());
            }
        }
        file.delete();
    }
}
