package com.talralor.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talralor.library.BaseApp;

/**
 * 本地缓存: String values kept in SharedPreferences, so they survive restarts. Safe to call from
 * any thread.
 */
public class CacheUtils {

    private static final String SP_NAME = "cache_utils";
    private static final CacheUtils sInstance = new CacheUtils();

    private CacheUtils() {
    }

    public static CacheUtils getInstance() {
        return sInstance;
    }

    private SharedPreferences getSp() {
        return BaseApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取, null when the key is absent
     */
    public String getString(String key) {
        return getSp().getString(key, null);
    }

    /**
     * 保存
     */
    public void put(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    /**
     * 删除
     */
    public void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}
