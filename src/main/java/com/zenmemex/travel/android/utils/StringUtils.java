/*
 * Null-tolerant string checks and a split on a literal separator.
 */
package com.zenmemex.travel.android.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、"" 或只含空白字符为空
     */
    public static boolean isBlank(String str) {
        // trim() drops chars up to U+0020, so "  " and "\t" both count as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 两个字符串相等(都为 null 也算相等)
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 非空且全部是数字, 例如 "1024"; "", "-1", "1.5" 都不是
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits such as Arabic-Indic ones, not only
            // 0-9.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按分隔符(普通文本, 不是正则)拆分, 保留空段: split("113.2,23.1", ",") 得到 {"113.2", "23.1"}。
     * null 得到空数组。
     */
    public static String[] split(String str, String separator) {
        if (str == null) {
            return new String[0];
        }
        // Pattern.quote makes "." or "|" match literally, and limit -1 keeps trailing empty parts:
        // "a,,b," gives {"a", "", "b", ""}.
        return str.split(java.util.regex.Pattern.quote(separator), -1);
    }
}
