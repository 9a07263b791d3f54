/*
 * Checks that MobclickAgent collects no events until the phone-state permission is granted. After
 * the grant, the settings taps and the app start are reported in the order they happened. A later
 * start with the permission already granted reports only the start event.
 */
package com.talralor.audiouapp.settings;

import android.Manifest;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        // Static SDK flags and the event list survive between tests, so each test starts with them
        // reset.
        Ui.resetAnalytics();
    }

    @Test
    public void eventsReachUmengOnlyAfterInitSdk() {
        MainActivity main = Ui.openSettings();
        Ui.tap(main, R.id.checkAi);
        TestSteps.idle(2500);
        // Before the permission dialog is answered, tapping a setting records nothing, even after
        // 2.5 s of idling.
        assertTrue(MobclickAgent.getEvents().isEmpty());

        // Granting the permission is what initialises the SDK, so only the taps after this line
        // should be reported.
        SettingTabTest.answerPhoneState(main, true);
        Ui.tap(main, R.id.checkRnn);
        Ui.tap(main, R.id.checkCns);
        Ui.tap(main, R.id.checkAi);
        Ui.startMain();
        TestSteps.idle(2500);
        // The three setting events appear in tap order, and the start event from the fresh main
        // screen comes last.
        assertEquals(Arrays.asList("EVENT_VOICEONLY_CF", "EVENT_FS_CF", "EVENT_AI_CF", "EVENT_APP_START"),
                MobclickAgent.getEvents());
    }

    @Test
    public void aStartWithThePermissionGrantedEarlierSendsEventsWithoutTheSettingsTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RuntimeEnvironment.getApplication().onCreate(); // the app's next start
        Ui.startMain();
        TestSteps.idle(2500);
        // No setting was touched on this start, so the start event is the only one.
        assertEquals(Arrays.asList("EVENT_APP_START"), MobclickAgent.getEvents());
    }
}
