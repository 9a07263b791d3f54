/*
 * Runs as a foreground service that shows one persistent, silent notification for as long as the
 * service lives. It also tracks whether it is running through the static serviceIsLive flag, which
 * onStartCommand sets and onDestroy clears. onCreate builds the notification with
 * createForegroundNotification, which creates its channel first on Android O and above, then
 * clears the sound and vibration settings and calls startForeground. Tapping the notification
 * reopens whichever activity AppManager reports as current when the notification is built. onBind
 * returns null, so binding clients get no binder.
 */
package com.talralor.audiouapp.model.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talralor.audiouapp.R;
import com.talralor.library.base.AppManager;
import com.talralor.library.utils.UIUtils;

/**
 * @describe 前台服务
 */

public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1000;
    /**
     * Written only by this service's lifecycle callbacks, so other code can read it without
     * binding; it turns true in onStartCommand, not onCreate.
     */
    public static boolean serviceIsLive = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");

        Notification notification = createForegroundNotification();
        // Clears sound and vibration on the built object as well as on the builder, so the
        // persistent notification stays silent each time it is posted.
        notification.defaults = 0;
        notification.vibrate = null;
        notification.sound = null;
        // onDestroy's stopForeground(true) removes this same notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        serviceIsLive = true;

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        serviceIsLive = false;
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel ID must match the NotificationChannel created below, or the notification
        // would target a channel that does not exist on O and above.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "notification_channel_id_01");
        notificationBuilder.setSmallIcon(R.drawable.ic_logo);
        notificationBuilder.setContentTitle(UIUtils.getString(R.string.app_name));
        notificationBuilder.setContentText(
                String.format("%s正在工作...", UIUtils.getString(R.string.app_name)));
        notificationBuilder.setDefaults(8);
        notificationBuilder.setVibrate(null);
        notificationBuilder.setSound(null);

        // With no current activity, no content intent is set and tapping the notification does
        // nothing; FLAG_UPDATE_CURRENT with request code 1 updates an existing matching pending
        // intent instead of adding another.
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        // Android O 及以上需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once a channel exists, its importance, sound and vibration cannot be changed by
            // creating it again, so these settings only take effect the first time.
            NotificationChannel channel =
                    new NotificationChannel("notification_channel_id_01",
                            "Foreground Service Notification",
                            NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(null);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        return notificationBuilder.build();
    }
}
