/*
 * Boots the app under Robolectric from its launcher intent and saves a picture of each screen a
 * user would pass through. It resolves the manifest's launcher activity and starts it. It then
 * moves the main looper's fake clock 3 s so the splash can start its follow-up activity, and
 * builds that activity from the recorded intent. Finally it taps the three bottom tabs in turn.
 * After each step, draw renders the window's decor view into a PNG under target/screens, so the
 * order of idling and drawing decides what each image shows.
 */
package com.talralor.audiouapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a phone would: launches the manifest's launcher
 * activity, lets 3 s pass so the splash hands over, and draws each screen it reaches to
 * target/screens/*.png. Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app, so get(0) is its own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The splash video must be registered before setup, or Robolectric's MediaPlayer has no
        // data for it.
        TestMedia.registerSplash();
        Activity splash = Robolectric.buildActivity(cls, main).setup().get();
        draw(splash, "splash");

        // idleFor runs the tasks that fall due within 3 s of fake time. If the splash has not
        // started its successor by then, getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric does not run the activity the splash started, so it is built here from the
        // recorded intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity mainActivity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        draw(mainActivity, "main");
        // Each tab is clicked and given 1 s of looper time before drawing, so its screen has
        // settled.
        int[] tabs = {R.id.bottom_iv1, R.id.bottom_iv2, R.id.bottom_iv3};
        for (int i = 0; i < tabs.length; i++) {
            mainActivity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            draw(mainActivity, "tab" + (i + 1));
        }
    }

    private static void draw(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // both are clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("reached " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
