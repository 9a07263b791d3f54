/*
 * Null-tolerant emptiness check, so callers need no separate null test before reading the length.
 */
package com.talralor.library.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * null or length 0
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
