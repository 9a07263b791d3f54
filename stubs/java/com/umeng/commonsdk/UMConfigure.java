// Plain stand-in for the UMeng analytics service (UMeng common SDK, not served by Maven Central): it only records that init was called.
package com.umeng.commonsdk;

import android.content.Context;

/** Initialisation of the analytics service. Nothing is sent anywhere. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;
    private static volatile String channel;

    private UMConfigure() {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.channel = channel;
        initialized = true;
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getChannel() {
        return channel;
    }
}
