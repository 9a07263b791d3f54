/*
 * Resets the static analytics state and opens the settings tab. Each click is followed by a 100 ms
 * idle so that posted UI work finishes before the caller asserts.
 */
package com.talralor.audiouapp.settings;

import android.app.Activity;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.library.utils.CacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;
import java.util.List;

/** Shared steps: start the main screen as a user who agreed to the privacy text, tap. */
final class Ui {

    private Ui() {
    }

    /** Statics outlive a test in Robolectric's sandbox: start each test with analytics off. */
    static void resetAnalytics() throws Exception {
        set(App.class, "sdkInitialized", false);
        set(UMConfigure.class, "initialized", false);
        // MobclickAgent keeps its events in a static list, which is read through reflection and
        // emptied in place.
        Field events = MobclickAgent.class.getDeclaredField("events");
        events.setAccessible(true);
        ((List<?>) events.get(null)).clear();
    }

    /**
     * Writes a static field, whatever its visibility, because the target passed to f.set is null.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static MainActivity startMain() {
        // Storing the current time as the privacy agreement makes the main screen start without
        // the privacy popup.
        CacheUtils.getInstance().put("privacy_agree_time", System.currentTimeMillis() + "");
        return TestSteps.startMain();
    }

    static MainActivity openSettings() {
        MainActivity main = startMain();
        // bottom_iv3 is the third bottom icon, which shows SettingFragment.
        tap(main, R.id.bottom_iv3);
        return main;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSteps.idle(100);
    }
}
