/*
 * Resources, strings, colours and long toasts, all reached through the application context that
 * BaseApp returns. Every method goes through getContext, so BaseApp must have its context before
 * any call. Toasts requested off the main looper are posted to BaseApp's handler instead of being
 * shown directly.
 */
package com.talralor.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.talralor.library.BaseApp;

/**
 * UI工具, working on the application context so it can be used from any thread and before an
 * activity exists.
 */
public class UIUtils {

    private UIUtils() {
    }

    private static Context getContext() {
        return BaseApp.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public static int getColor(@ColorRes int id) {
        // ContextCompat picks the colour lookup that suits the running API level.
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * 长Toast; callable from any thread.
     */
    public static void showToastLong(final String msg) {
        // On the main thread the toast shows at once. Any other thread posts it, because Toast
        // needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        } else {
            // msg is final so that the anonymous Runnable can capture it.
            BaseApp.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void showToastLong(@StringRes int id) {
        // Resolves the id first, then takes the same thread check as the String overload.
        showToastLong(getString(id));
    }
}
