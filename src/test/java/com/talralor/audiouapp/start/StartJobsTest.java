/*
 * Drives start-up with TestSteps.idle and checks its timings. The splash forwards to MainActivity
 * between 2.9 and 3.1 s, and the foreground service starts between 4.8 and 5.1 s after the main
 * screen. A back press exits only when it comes within 2 s of the previous one. The privacy choice
 * lives in CacheUtils as privacy_reject_time and privacy_agree_time, and the tests rewrite these
 * to skip time forward.
 */
package com.talralor.audiouapp.start;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.model.service.ForegroundService;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.activity.PrivacyActivity;
import com.talralor.audiouapp.view.activity.SplashActivity;
import com.talralor.audiouapp.view.fragment.RecordAudioFragment;
import com.talralor.audiouapp.view.fragment.RecordFileFragment;
import com.talralor.audiouapp.view.fragment.SettingFragment;
import com.talralor.library.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static com.talralor.audiouapp.TestSteps.idle;
import static com.talralor.audiouapp.TestSteps.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: splash, main screen, tabs, privacy popup, back to exit, foreground service. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the latest popup only if it is showing and holds dialog_submit, which tells the
     * privacy popup apart from other popups; otherwise it returns null.
     */
    private PopupWindow privacyPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing()
                && popup.getContentView().findViewById(R.id.dialog_submit) != null ? popup : null;
    }

    @Test
    public void splashHandsOverToMainAfterThreeSeconds() {
        TestMedia.registerSplash();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.videoView).getVisibility());
        // Nothing is started at 2.9 s; by 3.1 s MainActivity has been started and the splash is
        // finishing.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bottomIconsSwitchTabsAndDrawables() {
        MainActivity main = startMain();
        int[] icons = {R.id.bottom_iv1, R.id.bottom_iv2, R.id.bottom_iv3};
        int[] selected = {R.drawable.ic_record_select, R.drawable.ic_file_select, R.drawable.ic_setting_select};
        int[] normal = {R.drawable.ic_record_default, R.drawable.ic_file_default, R.drawable.ic_setting_default};
        Class<?>[] tabs = {RecordAudioFragment.class, RecordFileFragment.class, SettingFragment.class};
        // The order 1, 2, 0 leaves the first tab and comes back to it last, so each click changes
        // the tab.
        for (int tab : new int[]{1, 2, 0}) {
            main.findViewById(icons[tab]).performClick();
            idle(100);
            for (int i = 0; i < 3; i++) {
                // Fragments are tagged tab1 to tab3. A tab never opened has no fragment and counts
                // as hidden; only the clicked tab may be visible.
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + (i + 1));
                assertEquals(i == tab, f != null && f.isVisible());
                if (f != null) assertTrue(tabs[i].isInstance(f));
                ImageView icon = main.findViewById(icons[i]);
                // The drawable's source resource shows which icon is used, selected or default,
                // for each tab.
                assertEquals(i == tab ? selected[i] : normal[i],
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void privacyPopupAgreeRejectAndPolicyLink() {
        MainActivity main = startMain();
        PopupWindow popup = privacyPopup();
        assertNotNull(popup);
        TextView link = popup.getContentView().findViewById(R.id.textView1);
        Spanned text = (Spanned) link.getText();
        // Clicking the first clickable span in textView1 follows the policy link, which starts
        // PrivacyActivity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent policy = shadowOf(main).getNextStartedActivity();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy).setup().get();
        assertEquals(app.getString(R.string.privacy_policy_content),
                ((TextView) privacy.findViewById(R.id.tv_privacy)).getText().toString());

        // Closing the popup counts as a refusal: it hides the popup and stores the reject time.
        popup.getContentView().findViewById(R.id.dialog_close).performClick();
        assertFalse(popup.isShowing());
        assertNotNull(CacheUtils.getInstance().getString("privacy_reject_time"));
        startMain();
        // While the refusal is recent, a new start shows no popup.
        assertNull(privacyPopup());
        long rejected = Long.parseLong(CacheUtils.getInstance().getString("privacy_reject_time"));
        // Moving the stored time back 48 h makes the elapsed time 48 h plus the few milliseconds
        // since the refusal, so the popup returns.
        CacheUtils.getInstance().put("privacy_reject_time", (rejected - 48 * 3600 * 1000L) + ""); // 48 h pass
        startMain();
        popup = privacyPopup();
        assertNotNull(popup);

        // Agreeing stores the agree time, and after that no later start shows the popup.
        popup.getContentView().findViewById(R.id.dialog_submit).performClick();
        assertNotNull(CacheUtils.getInstance().getString("privacy_agree_time"));
        startMain();
        assertNull(privacyPopup());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = startMain();
        // The first back press only shows the exit toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A press 2.1 s after the first is outside the window, so it toasts again instead of
        // exiting.
        idle(2100);
        ShadowToast.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idle(1500);
        // This press comes 1.5 s after the previous one, within the window, so the activity
        // finishes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        idle(2100);
    }

    @Test
    public void foregroundServiceRunsFiveSecondsAfterStart() {
        startMain();
        // Nothing is started at 4.8 s; by 5.1 s the start request for ForegroundService is there.
        idle(4800);
        assertNull(shadowOf(app).getNextStartedService());
        idle(300);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        // Creates the service from the captured intent and delivers one start command with flags 0
        // and startId 1.
        ServiceController<ForegroundService> controller =
                Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
        ForegroundService service = controller.get();
        assertTrue(ForegroundService.serviceIsLive);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The foreground notification carries the app name as its title, and its channel id must
        // name a channel registered with the NotificationManager.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
        // Destroys the service so that it does not stay running after this test.
        controller.destroy();
    }
}
