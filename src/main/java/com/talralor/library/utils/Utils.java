/*
 * Reports the device brand and, through PackageManager, this app's version name and whether a
 * given package is installed.
 */
package com.talralor.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备与应用信息
 */
public class Utils {

    private Utils() {
    }

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 版本名, "" when it cannot be read
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none. Both that case and a failed
            // lookup give "".
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否安装了某应用
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters here, and flags 0 asks for the basic
            // PackageInfo.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is not installed.
            return false;
        }
    }
}
