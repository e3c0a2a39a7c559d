/*
 * Stand-in for the empty check of an outside text-utility library that can't be had (imported
 * under several package names and obfuscated as com.a.a.a.a.e).
 */
package com.common.lang.util.text;

/**
 * 文本判空
 */
public class EmptyChecker {

    /**
     * null 或 "" 为空(不去除空白)
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
