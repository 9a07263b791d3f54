/*
 * Thin wrappers over android.util.Log at info and error level. The one-argument form uses the
 * fixed tag "L".
 */
package com.talralor.library.utils;

import android.util.Log;

/**
 * 日志工具; a null message is logged as "null".
 */
public final class L {

    private static final String TAG = "L";

    private L() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
