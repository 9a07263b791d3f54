/*
 * Drives the Files tab of MainActivity under Robolectric by tapping views, then checks the LitePal
 * rows, the backup text on disk and the list adapter. Tests seed state through helpers:
 * returningUser marks first-run setup as done, record writes a small media file and saves its row
 * through DBManage, and openFilesTab opens the tab and waits for the title count to match the
 * database. The main looper only advances in idle's fixed steps. row lays the RecyclerView out at
 * a fixed size before it looks up view holders. The @Before step empties the FileProvider cache so
 * each test's new directories are used.
 */
package com.talralor.audiouapp.files;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.DBManage;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.share.ShareUtil;
import com.talralor.audiouapp.view.activity.DenoiseActivity;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.adapter.RecordAdapter;
import com.talralor.audiouapp.view.fragment.RecordFileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.LitePalStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.talralor.audiouapp.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Files tab, driven from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    /**
     * Two creation times in different months, so each record gets its own month header; MAR is the
     * later one and is listed first.
     */
    private static final long JAN = 1767268800000L; // 2026-01-01 12:00 UTC
    private static final long MAR = 1772366400000L; // 2026-03-01 12:00 UTC

    /**
     * Set by start; openFilesTab starts the activity only while this is still null.
     */
    private MainActivity activity;
    /**
     * Found by tag in openFilesTab; adapter, title, names and row all dereference it, so they need
     * openFilesTab to have run.
     */
    private RecordFileFragment fragment;

    @Before
    public void clearProviderCache() {
        // FileProvider caches its roots per authority in a static map; each test has new dirs.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void firstRunCopiesExamplesOnce() throws Exception {
        // A fresh database with no returningUser call runs the first-run job, which the test
        // expects to leave exactly two example rows.
        start();
        List<RecordEntity> rows = LitePal.order("createtime desc").find(RecordEntity.class);
        assertEquals(2, rows.size());
        // find throws an AssertionError carrying the missing name, so an absent example fails with
        // its label.
        RecordEntity original = find(rows, str(R.string.original_sound_example));
        RecordEntity ai = find(rows, str(R.string.ai_denoise_sound_example));
        assertEquals(0, original.getDenoise());
        assertEquals(10, ai.getDenoise());
        assertTrue(new File(ai.getPath()).length() > 0);
        // Deleting the copied file and starting again shows the copy runs once: the row count
        // stays at 2 and the file is not written back.
        new File(original.getPath()).delete();
        start();
        assertEquals(2, LitePal.findAll(RecordEntity.class).size());
        assertFalse(new File(original.getPath()).exists());
    }

    @Test
    public void listIsNewestFirstUnderMonthHeaders() throws Exception {
        // Skips the first-run restore and example copy, so only the two seeded records are listed.
        returningUser();
        record("jan", JAN);
        record("mar", MAR);
        openFilesTab();
        List<RecordAdapterEntity> data = adapter().getData();
        // Two month headers, each followed by its single record, with the newer month first.
        assertEquals(4, data.size());
        assertEquals("2026年03月", data.get(0).getTimeTitle());
        assertEquals("mar", data.get(1).getRecordEntity().getName());
        assertEquals("2026年01月", data.get(2).getTimeTitle());
        assertEquals("jan", data.get(3).getRecordEntity().getName());
        // The title counts records only, not header rows.
        assertEquals(str(R.string.home_title) + "(2)", title());
    }

    @Test
    public void backupIsRestoredOnFirstOpen() throws Exception {
        // This file exists on disk; the second backup line points at gone.mp3, which is never
        // written.
        File kept = file("kept");
        // One JSON object per line; the second line has no denoise field.
        String backup = "{\"name\":\"kept\",\"path\":\"" + kept + "\",\"createTime\":" + JAN + ",\"denoise\":2}\n"
                + "{\"name\":\"gone\",\"path\":\"" + kept.getParent() + "/gone.mp3\",\"createTime\":" + JAN + "}\n";
        // The backup is written before start so the first-run job finds it when it runs.
        File file = new File(FileUtils.getDbFilePath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), backup.getBytes(StandardCharsets.UTF_8));
        start();
        openFilesTab();
        until(() -> names().contains("kept"), 10000);
        // A backup line whose file is missing is not restored.
        assertFalse(names().contains("gone"));
        assertEquals(1, LitePal.findFirst(SettingTable.class).getIsFirst());
        assertEquals(2, LitePal.where("name = ?", "kept").find(RecordEntity.class).get(0).getDenoise());
        // Three rows: the restored one plus the two copied examples.
        assertEquals(str(R.string.home_title) + "(3)", title());
    }

    @Test
    public void closingWhileTheListLoadsDoesNotCrash() throws Exception {
        returningUser();
        TestMedia.registerSplash();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Filled from whichever thread crashes, hence the synchronized list.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        // Kept so the finally block can put the default handler back for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Holding the lock through the tap and the teardown keeps the list query blocked until
            // the activity is destroyed, so its result arrives after teardown.
            synchronized (LitePalStore.class) { // the store's lock holds the tab's query on its worker
                screen.get().findViewById(R.id.bottom_iv2).performClick();
                idle();
                screen.pause().stop().destroy();
            }
            // Once the lock is released, this gives the worker time to finish and post its result.
            TestSteps.run(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing the string form puts any caught exception in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void searchFiltersByNameAndCancelRestores() throws Exception {
        returningUser();
        record("alpha", JAN);
        record("beta", MAR);
        openFilesTab();
        fragment.getView().findViewById(R.id.btnSearch).performClick();
        idle();
        // The search field sits in the newest PopupWindow, not in the fragment's view.
        View popup = latestPopup();
        ((EditText) popup.findViewById(R.id.et_search)).setText("alp");
        until(() -> names().size() == 1, 10000);
        assertEquals("alpha", names().get(0));
        popup.findViewById(R.id.btn_cancel_search).performClick();
        until(() -> names().size() == 2, 10000);
    }

    @Test
    public void playPausesSeeksAndSwitches() throws Exception {
        returningUser();
        RecordEntity jan = record("jan", JAN);
        record("mar", MAR);
        openFilesTab();
        // Rows are 0 March header, 1 mar, 2 January header, 3 jan; the first tap opens the row's
        // panel so its play button can be used.
        row(3).performClick();
        idle();
        row(3).findViewById(R.id.btn_play).performClick();
        idle();
        // The fragment's private player, read by reflection to check its state directly.
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mediaPlayer");
        assertTrue(player.isPlaying());
        RecordEntity playing = adapter().getItem(3).getRecordEntity();
        // Play status 1 is playing; the later steps show 2 for paused and 0 for stopped.
        assertEquals(1, playing.getPlayStatus());
        // Playing a record also stores isNew as 1 on its row.
        assertEquals(1, LitePal.findAll(RecordEntity.class, jan.getId()).get(0).getIsNew());
        // After one simulated second the seek bar should have moved at least 900 of the 4000 ms
        // that file registers for each record.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        SeekBar bar = row(3).findViewById(R.id.seekBar);
        assertEquals(4000, bar.getMax());
        assertTrue(bar.getProgress() >= 900);
        // The drag is replayed through the bar's listener; the seek is applied on stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        drag.onStopTrackingTouch(bar);
        idle();
        assertTrue(player.getCurrentPosition() >= 3000);
        // A second press pauses, and the press after it resumes playback.
        row(3).findViewById(R.id.btn_play).performClick();
        idle();
        assertFalse(player.isPlaying());
        assertEquals(2, playing.getPlayStatus());
        row(3).findViewById(R.id.btn_play).performClick();
        idle();
        // Selecting the other record stops the first one and resets its status to 0; its own play
        // button then starts the player again.
        row(1).performClick();
        idle();
        assertFalse(player.isPlaying());
        assertEquals(0, playing.getPlayStatus());
        row(1).findViewById(R.id.btn_play).performClick();
        idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void renameSavesAndRefusesEmptyName() throws Exception {
        returningUser();
        RecordEntity rec = record("old", JAN);
        openFilesTab();
        // Opens the row's more menu, picks rename and returns the dialog it shows.
        Dialog dialog = moreMenu(1, R.id.btnUpdateName);
        ((EditText) dialog.findViewById(R.id.et_input)).setText("  ");
        dialog.findViewById(R.id.dialog_submit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(str(R.string.hint_input_name), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("new");
        dialog.findViewById(R.id.dialog_submit).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The new name is saved in the database, shown in the row and written to the backup text.
        assertEquals("new", LitePal.findAll(RecordEntity.class, rec.getId()).get(0).getName());
        assertEquals("new", ((TextView) row(1).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(backup().contains("\"name\":\"new\""));
    }

    @Test
    public void deleteRemovesRowFilesAndKeepsRecordCount() throws Exception {
        returningUser();
        RecordEntity jan = record("jan", JAN);
        record("mar", MAR);
        openFilesTab();
        // Row 3 is the jan record; the dialog shown is a delete confirmation.
        Dialog dialog = moreMenu(3, R.id.btnDelete);
        assertEquals(str(R.string.delete_file_title), ((TextView) dialog.findViewById(R.id.titleTv)).getText());
        dialog.findViewById(R.id.dialog_submit).performClick();
        idle();
        // Only the mar row is left, and jan's audio file is removed with it.
        assertEquals(1, LitePal.findAll(RecordEntity.class).size());
        assertFalse(new File(jan.getPath()).exists());
        assertFalse(names().contains("jan"));
        assertEquals(str(R.string.home_title) + "(1)", title());
        assertFalse(backup().contains("\"name\":\"jan\""));
    }

    @Test
    public void shareOpensSystemChooserWithProviderUri() throws Exception {
        returningUser();
        RecordEntity rec = record("song", JAN);
        openFilesTab();
        // The default locale's language string is "0"; under it, sharing goes straight to the
        // system chooser, unlike the zh test below.
        assertEquals("0", str(R.string.language));
        select(1).findViewById(R.id.btn_share).performClick();
        Intent inner = chooserTarget();
        // The stream must be a FileProvider content URI, not a file path; contentUri builds the
        // expected one.
        assertEquals(contentUri(rec), inner.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/x-mpeg", inner.getType());
    }

    @Test
    @Config(qualifiers = "zh")
    public void sharePopupSendsToQqWechatAndMoments() throws Exception {
        // Installing a package with this name makes the package manager report it, so btn1
        // addresses it.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        returningUser();
        RecordEntity rec = record("song", JAN);
        openFilesTab();
        select(1).findViewById(R.id.btn_share).performClick();
        latestPopup().findViewById(R.id.btn1).performClick();
        Intent inner = chooserTarget();
        assertEquals("com.tencent.mobileqq", inner.getPackage());
        assertEquals(contentUri(rec), inner.getParcelableExtra(Intent.EXTRA_STREAM));

        row(1).findViewById(R.id.btn_share).performClick();
        latestPopup().findViewById(R.id.btn2).performClick();
        idle();
        // WeChat is absent: the SDK reports no supported API, and the code sends and shows nothing.
        assertTrue(ReflectionHelpers.getField(ShareUtil.getInstance(), "api") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        row(1).findViewById(R.id.btn_share).performClick();
        latestPopup().findViewById(R.id.btn3).performClick();
        idle();
        // btn3 opens a further popup with a close button, and it is still showing.
        assertTrue(latestPopupWindow().isShowing());
        assertTrue(latestPopup().findViewById(R.id.btn_close) != null);
    }

    @Test
    public void optimiseOpensDenoiseScreenWithTheEntry() throws Exception {
        returningUser();
        RecordEntity rec = record("song", JAN);
        openFilesTab();
        // The optimise button starts DenoiseActivity for a result, passing the record.
        select(1).findViewById(R.id.btn_you).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DenoiseActivity.class.getName(), started.intent.getComponent().getClassName());
        // Fragment requests carry the fragment's index in the upper 16 bits, so only the low 16
        // bits hold the request code.
        assertEquals(2000, started.requestCode & 0xffff);
        RecordEntity sent = (RecordEntity) started.intent.getSerializableExtra("originEntity");
        assertEquals(rec.getPath(), sent.getPath());
    }

    // ------------------------------------------------------------------ helpers

    private void returningUser() {
        // Relies on a SettingTable row already existing before the activity starts.
        SettingTable setting = LitePal.findFirst(SettingTable.class);
        // Both flags at 1 make the next start skip the backup restore and the example copy.
        setting.setIsFirst(1);
        setting.setInitAudio(1);
        setting.save();
    }

    private void start() {
        // idle lets work that startup posts to the main looper run.
        activity = TestSteps.startMain();
        idle();
    }

    private void openFilesTab() throws Exception {
        // Starts lazily so a test that already called start keeps that activity.
        if (activity == null) {
            start();
        }
        activity.findViewById(R.id.bottom_iv2).performClick();
        idle();
        fragment = (RecordFileFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab2);
        // Waits up to 10 s until the title ends with the database count, e.g. "(2)" for two
        // records.
        until(() -> title().endsWith("(" + LitePal.findAll(RecordEntity.class).size() + ")"), 10000);
    }

    private static File file(String name) throws Exception {
        // 64 zero bytes is enough content: the 4000 ms duration comes from the TestMedia
        // registration.
        File f = new File(FileUtils.getRootPath(), name + ".mp3");
        Files.write(f.toPath(), new byte[64]);
        TestMedia.register(f.getPath(), 4000);
        return f;
    }

    private static RecordEntity record(String name, long time) throws Exception {
        RecordEntity e = new RecordEntity();
        e.setName(name);
        e.setPath(file(name).getPath());
        e.setCreateTime(time);
        // Both addRecord's result and the backup text are checked, so every seeded record is also
        // in the backup.
        assertTrue(DBManage.addRecord(e, true));
        assertTrue(backup().contains("\"name\":\"" + name + "\""));
        return e;
    }

    private static String backup() {
        // valueOf turns null content into "null", so the contains checks never hit a null.
        return String.valueOf(FileUtils.getDbFileContent());
    }

    private RecordAdapter adapter() {
        return (RecordAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (RecordAdapterEntity e : adapter().getData()) {
            // Type 2 is a record row; the other rows are month headers.
            if (e.getItemType() == 2) {
                names.add(e.getRecordEntity().getName());
            }
        }
        return names;
    }

    private String title() {
        return ((TextView) fragment.getView().findViewById(R.id.tvTitle)).getText().toString();
    }

    private View row(int position) {
        RecyclerView rv = fragment.getView().findViewById(R.id.recyclerView);
        // Without a measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the entry so its detail panel (play, share, optimise) opens. */
    private View select(int position) {
        row(position).performClick();
        idle();
        // Looked up again after the click, since the row may be rebound to another view.
        return row(position);
    }

    private Dialog moreMenu(int position, int item) {
        row(position).findViewById(R.id.btn_more).performClick();
        idle();
        latestPopup().findViewById(item).performClick();
        idle();
        // The menu action shows a dialog; the shadow hands back the latest one.
        return ShadowDialog.getLatestDialog();
    }

    private static PopupWindow latestPopupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View latestPopup() {
        return latestPopupWindow().getContentView();
    }

    private Intent chooserTarget() {
        // The next started activity must be the chooser; the real share intent is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Uri contentUri(RecordEntity rec) {
        // The expected URI joins the provider authority, the external_files/Audio path and the
        // file name.
        return Uri.parse("content://com.talralor.audiouapp.AudioFileProvider/external_files/Audio/"
                + new File(rec.getPath()).getName());
    }

    private static RecordEntity find(List<RecordEntity> rows, String name) {
        for (RecordEntity e : rows) {
            if (name.equals(e.getName())) {
                return e;
            }
        }
        // Throws with the looked-up name so the failure says which row is missing.
        throw new AssertionError(name);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        // Each call moves the looper forward by 300 ms, enough for the delays that taps post.
        shadowOf(getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }
}
