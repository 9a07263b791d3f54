/*
 * Shows a LENGTH_SHORT toast through the caller's context, on the calling thread, with no switch
 * of thread.
 */
package com.talralor.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
