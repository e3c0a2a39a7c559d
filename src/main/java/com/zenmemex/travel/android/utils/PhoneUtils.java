/*
 * Checks form input with regular expressions and, for 18-digit ID numbers, a check digit; each
 * method returns false for null.
 */
package com.zenmemex.travel.android.utils;

import java.util.regex.Pattern;

/**
 * 手机号、身份证号、密码格式校验
 */
public class PhoneUtils {

    /** 大陆手机号: 1 开头, 第二位 3-9, 共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 18 位身份证: 17 位数字加一位数字或 X */
    private static final Pattern ID_CARD_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    /** 15 位老身份证: 全数字 */
    private static final Pattern ID_CARD_15 = Pattern.compile("^\\d{15}$");
    /** 18 位身份证各位的加权因子 */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以 11 的余数对应的校验位 */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /** 密码长度 */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * 是否为大陆手机号, 例如 13800138000
     */
    public static boolean isValidPhone(String phone) {
        // Trims first, so " 13800138000 " with spaces around it still passes.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 是否为有效的身份证号: 18 位的要通过校验位, 15 位的只查是否全为数字
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String no = idCard.trim();
        // A 15-digit number is accepted on its digits alone, before the 18-digit pattern is tried.
        if (ID_CARD_15.matcher(no).matches()) {
            return true;
        }
        if (!ID_CARD_18.matcher(no).matches()) {
            return false;
        }
        // The first 17 digits are weighted and summed, and the remainder mod 11 indexes
        // ID_CARD_CHECK_CODES; for example, remainder 2 picks 'X', and toUpperCase lets a
        // lowercase x match it.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(no.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 密码为 6-16 位且不含空白字符
     */
    public static boolean isValidPassword(String password) {
        // The length counts Java chars, and the value is not trimmed, so a leading or trailing
        // space is rejected by the loop below.
        if (password == null || password.length() < PASSWORD_MIN_LENGTH
                || password.length() > PASSWORD_MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
