package com.talralor.audiouapp.settings;

import android.app.Activity;
import android.os.Looper;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.library.utils.CacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps: start the main screen as a user who agreed to the privacy text, tap, wait. */
final class Ui {

    private Ui() {
    }

    /** Statics outlive a test in Robolectric's sandbox: start each test with analytics off. */
    static void resetAnalytics() throws Exception {
        set(App.class, "sdkInitialized", false);
        set(UMConfigure.class, "initialized", false);
        Field events = MobclickAgent.class.getDeclaredField("events");
        events.setAccessible(true);
        ((List<?>) events.get(null)).clear();
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static MainActivity startMain() {
        TestMedia.registerSplash();
        CacheUtils.getInstance().put("privacy_agree_time", System.currentTimeMillis() + "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    static MainActivity openSettings() {
        MainActivity main = startMain();
        tap(main, R.id.bottom_iv3);
        return main;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Polls (idling the main looper) until the condition holds or 10 s pass. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
