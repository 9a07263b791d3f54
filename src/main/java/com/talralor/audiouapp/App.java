package com.talralor.audiouapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.library.BaseApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

/**
 * Application entry: opens the database, makes sure the single settings row exists, and holds the
 * analytics switch that stays off until initSDK() has run.
 */
public class App extends BaseApp {

    private static App application;
    /**
     * Set once initSDK() has run (once the phone-state permission is granted). Events sent
     * before that are dropped.
     */
    private static volatile boolean sdkInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        LitePal.initialize(this);
        // Screens read this row without a null check, so it is created on first start.
        if (LitePal.findFirst(SettingTable.class) == null) {
            SettingTable settingTable = new SettingTable();
            settingTable.setIsFirst(0);
            settingTable.setInitAudio(0);
            settingTable.setIsRnn(0);
            settingTable.setDenoise(0);
            settingTable.save();
        }
        // A grant from an earlier start: initialise now, as SettingFragment does on a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initSDK();
        }
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The distribution channel from the manifest meta-data UMENG_CHANNEL, or null when it is not
     * set.
     */
    public static String getChannelName() {
        return getMetaData("UMENG_CHANNEL");
    }

    /**
     * Sends an analytics event, but only after initSDK() has run.
     */
    public static void upEvent(Context context, String eventId) {
        if (!sdkInitialized) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Initialises the analytics SDK once. The app key comes from the manifest meta-data
     * UMENG_APPKEY.
     */
    public static synchronized void initSDK() {
        if (sdkInitialized) {
            return;
        }
        Context context = getContext();
        UMConfigure.init(context, getMetaData("UMENG_APPKEY"), getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, null);
        sdkInitialized = true;
    }

    private static String getMetaData(String key) {
        Context context = getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
