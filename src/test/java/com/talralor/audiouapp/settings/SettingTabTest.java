/*
 * Drives the settings tab of MainActivity through Ui and checks several results. These are the
 * values stored in the single SettingTable row read back through LitePal, the record tab's labels,
 * the contact popup and privacy screen, the version label, and the READ_PHONE_STATE prompt. When
 * the prompt is refused, the reject time is kept in CacheUtils under phone_reject_time, and that
 * time decides whether a later start asks again.
 */
package com.talralor.audiouapp.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.activity.PrivacyActivity;
import com.talralor.library.utils.CacheUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetAnalytics();
    }

    /**
     * Reads the first SettingTable row, so each assertion sees what the last tap persisted.
     */
    private static SettingTable setting() {
        return LitePal.findFirst(SettingTable.class);
    }

    private static boolean selected(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    @Test
    public void denoiseRadiosWriteZeroTwoTenAsOneGroup() {
        MainActivity main = Ui.openSettings();
        Ui.tap(main, R.id.checkCns);
        assertEquals(2, setting().getDenoise());
        Ui.tap(main, R.id.checkAi);
        assertEquals(10, setting().getDenoise());
        assertFalse(selected(main, R.id.checkCns));
        Ui.tap(main, R.id.checkNoDenoise);
        assertEquals(0, setting().getDenoise());
        assertTrue(selected(main, R.id.checkNoDenoise));
        assertFalse(selected(main, R.id.checkAi));
    }

    @Test
    public void skipBlankWritesIsRnn() {
        MainActivity main = Ui.openSettings();
        // The skip-blank box toggles, so the first tap stores 1 and the second tap stores 0 again.
        Ui.tap(main, R.id.checkRnn);
        assertEquals(1, setting().getIsRnn());
        Ui.tap(main, R.id.checkRnn);
        assertEquals(0, setting().getIsRnn());
    }

    @Test
    public void recordTabLabelsFollowTheChoice() throws Exception {
        final MainActivity main = Ui.openSettings();
        Ui.tap(main, R.id.checkRnn);
        Ui.tap(main, R.id.checkCns);
        // Switches to the record tab (bottom_iv1) and waits up to 10 s for its denoise label to
        // appear.
        Ui.tap(main, R.id.bottom_iv1);
        final TextView denoise = main.findViewById(R.id.tv_denoise);
        TestSteps.until(() -> denoise.getVisibility() == View.VISIBLE, 10000);
        // CNS, chosen above, shows as the fast_denoise text, and the skip-blank choice makes
        // tv_rnn visible.
        assertEquals(main.getString(R.string.fast_denoise), denoise.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_rnn).getVisibility());
    }

    @Test
    public void contactOpensInfoPopup() {
        MainActivity main = Ui.openSettings();
        Ui.tap(main, R.id.btn_contact);
        // The application shadow tracks the latest popup, and having btn_close in its content
        // marks it as the contact popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.btn_close));
    }

    @Test
    public void versionShowsVPlusVersionName() throws Exception {
        MainActivity main = Ui.openSettings();
        String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The label is "V" followed by the installed versionName; for example, "1.0" gives "V1.0".
        assertEquals("V" + versionName, ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void privacyOpensPrivacyActivity() {
        MainActivity main = Ui.openSettings();
        Ui.tap(main, R.id.btn_privacy);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // Building the activity from the captured intent hands it whatever extras the settings
        // screen put in.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertEquals(privacy.getString(R.string.privacy_policy_content),
                ((TextView) privacy.findViewById(R.id.tv_privacy)).getText().toString());
    }

    /** Answers the pending permission dialog as the user would. */
    static void answerPhoneState(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        TestSteps.idle(100);
    }

    @Test
    public void phoneStateGrantedRunsInitSdk() {
        MainActivity main = Ui.openSettings();
        assertFalse(UMConfigure.isInit());
        answerPhoneState(main, true);
        assertTrue(UMConfigure.isInit());
        // After a grant the SDK reports the channel "official".
        assertEquals("official", UMConfigure.getChannel());
    }

    @Test
    public void phoneStateRefusedToastsStoresTimeAndWaits48h() {
        MainActivity main = Ui.openSettings();
        answerPhoneState(main, false);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        // The refusal stores the current time in milliseconds as text, so it must be under a
        // minute old here.
        long stored = Long.parseLong(CacheUtils.getInstance().getString("phone_reject_time"));
        assertTrue(System.currentTimeMillis() - stored < 60000);
        assertFalse(UMConfigure.isInit());

        // Reopening at once must not ask again, because the refusal is still recent.
        assertNull(shadowOf(Ui.openSettings()).getLastRequestedPermission());

        // Moves the stored time back by 48 h plus 1 s. For a stored time T, the new value is T −
        // 172,800,000 − 1,000 ms, so more than 48 h have passed and the next open asks again.
        CacheUtils.getInstance().put("phone_reject_time", (stored - 48L * 3600 * 1000 - 1000) + "");
        assertNotNull(shadowOf(Ui.openSettings()).getLastRequestedPermission());
    }
}
