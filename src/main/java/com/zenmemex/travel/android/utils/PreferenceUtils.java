/*
 * Reads and writes key-value pairs in one private SharedPreferences file named by
 * AppConfig.appKey, choosing the typed getter or putter from the runtime class of a default or
 * stored value. The writers take alternating key and value arguments, reject an odd count with
 * false before touching storage, and save all pairs through one editor with a synchronous commit.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmemex.travel.android.AppConfig;

/**
 *
 * 配置存储功能 帮助类
 *
 */
public class PreferenceUtils {

    /**
     * 获取SharePreference值
     */
    public static Object getPreference(Context ctx, String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
        // Only string values are read; a missing key gives null.
        String val = prefs.getString(key, null);
        return val;
    }

    /**
     * 获取SharePreference值，如果不存在则返回默认值
     */
    public static <T> Object getPreferenceOrDefault(Context ctx, String key, T defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
        // The default's type picks the getter, e.g. 5 reads an int and 5L a long; a null default
        // or another type such as Double returns null without reading.
        if (defaultValue instanceof String) {
            String val = prefs.getString(key, (String) defaultValue);
            return val;
        } else if (defaultValue instanceof Integer) {
            Integer val = prefs.getInt(key, (Integer) defaultValue);
            return val;
        } else if (defaultValue instanceof Boolean) {
            Boolean val = prefs.getBoolean(key, (Boolean) defaultValue);
            return val;
        } else if (defaultValue instanceof Float) {
            Float val = prefs.getFloat(key, (Float) defaultValue);
            return val;
        } else if (defaultValue instanceof Long) {
            Long val = prefs.getLong(key, (Long) defaultValue);
            return val;
        } else {
            Object val = null;
            return val;
        }
    }

    /**
     * 将键值对存到SharePreference
     */
    public static boolean putStringPreferences(Context ctx, String... values) {
        // E.g. ("a", "1", "b") has length 3 and returns false with nothing saved; an empty call
        // commits nothing and returns true.
        if (values.length % 2 != 0) {
            return false;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < values.length; i += 2) {
            editor.putString(values[i], values[i + 1]);
        }
        // commit writes synchronously but its result is dropped, so true only means the argument
        // count was even.
        editor.commit();
        return true;
    }

    /**
     * 将键值对存到SharePreference
     */
    public static boolean putPreferences(Context ctx, Object... values) {
        if (values.length % 2 != 0) {
            return false;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < values.length; i += 2) {
            // Each key must be a String or the cast throws before commit; values of other types,
            // including null, are skipped while the other pairs are still saved.
            String key = (String) values[i];
            if (values[i + 1] instanceof String) {
                editor.putString(key, (String) values[i + 1]);
            } else if (values[i + 1] instanceof Integer) {
                editor.putInt(key, (Integer) values[i + 1]);
            } else if (values[i + 1] instanceof Boolean) {
                editor.putBoolean(key, (Boolean) values[i + 1]);
            } else if (values[i + 1] instanceof Float) {
                editor.putFloat(key, (Float) values[i + 1]);
            } else if (values[i + 1] instanceof Long) {
                editor.putLong(key, (Long) values[i + 1]);
            }
        }
        editor.commit();
        return true;
    }
}
