package com.talralor.library.utils;

import android.content.res.Resources;

import com.talralor.library.BaseApp;

/**
 * 屏幕适配: layouts use pt, and xdpi is set so that designWidth pt equal the screen width.
 */
public final class AdaptScreenUtils {

    private AdaptScreenUtils() {
    }

    /**
     * 按宽度适配
     */
    public static Resources adaptWidth(Resources resources, int designWidth) {
        float newXdpi = (resources.getDisplayMetrics().widthPixels * 72f) / designWidth;
        resources.getDisplayMetrics().xdpi = newXdpi;
        // The application resources get the same value, so pt2Px agrees with the layouts.
        BaseApp.getContext().getResources().getDisplayMetrics().xdpi = newXdpi;
        return resources;
    }

    /**
     * pt 转 px
     */
    public static int pt2Px(float ptValue) {
        float px = ptValue * BaseApp.getContext().getResources().getDisplayMetrics().xdpi / 72f;
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }
}
