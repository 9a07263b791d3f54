package com.talralor.library;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Application base: keeps the application context and a main-thread Handler for code that has no
 * Context of its own (UIUtils, CacheUtils, AdaptScreenUtils).
 */
public class BaseApp extends Application {

    private static BaseApp sInstance;
    private static Handler sHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 全局的application context
     */
    public static Context getContext() {
        return sInstance;
    }

    /**
     * 主线程的Handler
     */
    public static Handler getHandler() {
        return sHandler;
    }
}
