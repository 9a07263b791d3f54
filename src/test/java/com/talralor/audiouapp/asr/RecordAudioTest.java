/*
 * Drives the recording screens end to end under Robolectric: RecordAudioActivity opened by intent,
 * and the popup opened from RecordListActivity. A generated microphone feeds ShadowAudioRecord,
 * and a StandInAsr instance's address goes in the asr.url system property. Each test clicks
 * through the UI, then uses until to wait for worker threads. It checks AudioRecorder's singleton
 * status, rows in LitePal's AudioInfoTable, files on disk, and the message list the server
 * received. tearDown cancels any recording still active, because the singleton outlives each test.
 */
package com.talralor.audiouapp.asr;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kyleduo.switchbutton.SwitchButton;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.db.AudioTextTable;
import com.talralor.audiouapp.model.record.AudioRecorder;
import com.talralor.audiouapp.model.record.Status;
import com.talralor.audiouapp.view.activity.RecordAudioActivity;
import com.talralor.audiouapp.view.activity.RecordListActivity;
import com.talralor.audiouapp.view.activity.SettingRecordActivity;
import com.talralor.audiouapp.view.adapter.TextListAdapter;

import cn.hivoice.rtasr.StandInAsr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.talralor.audiouapp.TestSteps.run;
import static com.talralor.audiouapp.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RecordAudioActivity (by intent) and RecordAudioPopup (from RecordListActivity), live text from StandInAsr. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RecordAudioTest {

    /**
     * A new instance is made for each test. begin() returns the address stored in asr.url, and
     * received() lists what arrived, in order.
     */
    private StandInAsr asr;

    @Before
    public void setUp() throws Exception {
        asr = new StandInAsr(0);
        System.setProperty("asr.url", asr.begin());
        // A microphone: a tone with noise, delivered in real time (16 kHz stereo = 32 samples per ms).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // i restarts at 0 on every read, so each buffer begins at the same phase of the
                // sine.
                for (int i = 0; i < size; i++) {
                    // A 3000-amplitude sine plus noise in the range ±250, since 500 × (random −
                    // 0.5) spans −250 to 250.
                    buf[offset + i] = (short) (3000 * Math.sin(i / 4.0) + 500 * (Math.random() - 0.5));
                }
                try {
                    // Paces reads like a live device. For example, a 3200-sample read sleeps 100
                    // ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // Reports no samples when the reading thread is interrupted.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Only a recorder that has left STATUS_NO_READY is cancelled, so the next test starts from
        // idle.
        if (AudioRecorder.getInstance().getStatus() != Status.STATUS_NO_READY) AudioRecorder.getInstance().canel();
        asr.stop();
        System.clearProperty("asr.url");
    }

    @Test
    public void recordsPausesResumesAndFinishesWithTheStoredDenoiseMode() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingRecordActivity.class).setup().get();
        // Opens the denoise-mode popup from the settings screen. The choice is stored, so the
        // recording screen opened later picks it up.
        click(setting.findViewById(R.id.btnRecordDenoise));
        RecyclerView modes = popup().findViewById(R.id.bottomList);
        click(modes.findViewHolderForAdapterPosition(0).itemView); // CNS: RecordType "2"

        // The screen requests RECORD_AUDIO as it opens. Granting afterwards lets the record click
        // proceed.
        RecordAudioActivity screen = open();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        ((SwitchButton) screen.findViewById(R.id.isAutoTextSwitch)).setChecked(false);
        // The first click starts recording. until is needed because the status turns to
        // STATUS_START on another thread.
        click(screen.findViewById(R.id.btnRecord));
        until(() -> status() == Status.STATUS_START, 20000);
        run(1000);
        // The second click pauses. This is checked without waiting, and the finish button must
        // then be visible.
        click(screen.findViewById(R.id.btnRecord));
        assertEquals(Status.STATUS_PAUSE, status());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFinishRecord).getVisibility());
        // The third click resumes, giving a second second of audio before finishing.
        click(screen.findViewById(R.id.btnRecord));
        until(() -> status() == Status.STATUS_START, 20000);
        run(1000);
        click(screen.findViewById(R.id.btnFinishRecord));
        until(() -> row(2) != null, 20000); // the denoised recording, beside the original

        // 64000 bytes is 16000 samples/s × 2 channels × 2 bytes × 1 s, and two 1 s stretches were
        // recorded.
        assertTrue(new File(row(2).getPath()).length() > 64000); // more than 1 s of 16 kHz stereo
        assertEquals(View.GONE, screen.findViewById(R.id.btnFinishRecord).getVisibility());
        assertTrue(asr.received().isEmpty()); // auto-text off: nothing sent
    }

    @Test
    public void popupFromTheListShowsLiveTextAndSendsStartChunksEnd() throws Exception {
        View popup = openPopup();
        // The adapter is read once, and its list is polled while rows change.
        TextListAdapter text = (TextListAdapter) ((RecyclerView) popup.findViewById(R.id.textList)).getAdapter();
        click(popup.findViewById(R.id.btnRecord));
        // "1 chunks" was replaced by the next interim result: still one row
        until(() -> text.getData().size() == 1 && !"1 chunks".equals(text.getData().get(0).getText()), 20000);
        // An interim result is typed "variable", and the final one awaited next is "fixed".
        assertEquals("variable", text.getData().get(0).getType());
        click(popup.findViewById(R.id.btnFinishRecord));
        until(() -> "fixed".equals(text.getData().get(text.getData().size() - 1).getType()), 20000);

        // got holds "start", then one "chunk N" per sent piece with N its byte count, then "end".
        List<String> got = asr.received();
        assertEquals("start", got.get(0));
        assertEquals("end", got.get(got.size() - 1));
        long bytes = 0;
        // Sums the N of every entry between start and end. For example, ["start", "chunk 400",
        // "chunk 400", "end"] gives 800.
        for (String chunk : got.subList(1, got.size() - 1)) {
            bytes += Long.parseLong(chunk.substring("chunk ".length()));
        }
        List<AudioTextTable> rows = text.getData();
        assertEquals(1, rows.size());
        // Two of the entries are start and end, so that example's text would read "2 chunks, 800
        // bytes".
        assertEquals((got.size() - 2) + " chunks, " + bytes + " bytes", rows.get(0).getText());
        // the chunks are the recording's MP3 stream, all of it
        String wav = row(-1).getPath();
        // row(-1) is the recording saved without denoising. Its .mp3 sibling must be exactly as
        // long as the bytes streamed.
        assertEquals(new File(wav.replace(".wav", ".mp3")).length(), bytes);
    }

    @Test
    public void popupOpensWithLiveTextOnAndItsSwitchStopsTheSending() throws Exception {
        View popup = openPopup();
        SwitchButton live = popup.findViewById(R.id.isAutoTextSwitch);
        // The popup opens with live text switched on.
        assertTrue(live.isChecked());
        click(popup.findViewById(R.id.btnRecord));
        // More than two entries means start and at least two more messages have arrived, so
        // sending is under way.
        until(() -> asr.received().size() > 2, 20000);
        live.setChecked(false);
        run(500); // what was queued before still goes out
        // Once the queue has drained, another second of recording must add no messages.
        int sent = asr.received().size();
        run(1000);
        assertEquals(sent, asr.received().size());
        click(popup.findViewById(R.id.btnFinishRecord));
        // Finishing still sends end, even after chunks stopped.
        until(() -> asr.received().contains("end"), 20000);
    }

    @Test
    public void cancelDuringLiveTextEndsTheStreamAndSavesNothing() throws Exception {
        // Granted before opening, so no permission request interrupts the record click.
        grant();
        RecordAudioActivity screen = open();
        TextListAdapter text = (TextListAdapter) ((RecyclerView) screen.findViewById(R.id.textList)).getAdapter();
        click(screen.findViewById(R.id.btnRecord));
        // Waits for the first live-text row, so the stream is active when cancel is tapped.
        until(() -> text.getData().size() == 1, 20000);
        click(screen.findViewById(R.id.btnCancelRecord));
        // Cancel asks for confirmation first, and here the negative button is the one that
        // discards.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        until(() -> asr.received().contains("end"), 20000);
        // The discard returns the recorder to idle, and no AudioInfoTable row may exist.
        assertEquals(Status.STATUS_NO_READY, status());
        assertEquals(0, LitePal.findAll(AudioInfoTable.class).size());
    }

    @Test
    public void backDuringARecordingFinishesAndSavesIt() throws Exception {
        grant();
        // Kept as a controller so the lifecycle can be driven after back is pressed.
        ActivityController<RecordAudioActivity> page = Robolectric.buildActivity(RecordAudioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordAudioActivity.class)).setup();
        run(100);
        click(page.get().findViewById(R.id.btnRecord));
        until(() -> status() == Status.STATUS_START, 20000);
        run(1000);
        // Back is pressed mid-recording, then pause, stop and destroy follow as the system would.
        // The recording must still end up saved.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        // Both conditions are needed: the recorder idle again and a row with denoise -1 saved.
        until(() -> status() == Status.STATUS_NO_READY && row(-1) != null, 20000);
        // 32000 bytes is 0.5 s of 16 kHz stereo 16-bit audio, under the 1 s recorded.
        assertTrue(new File(row(-1).getPath()).length() > 32000);
    }

    @Test
    public void listAndSettingsButtonsOpenTheirScreens() throws Exception {
        RecordAudioActivity screen = open();
        click(screen.findViewById(R.id.btnRecordList));
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // settings screen's intent.
        assertEquals(RecordListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen.findViewById(R.id.btnSettingRecord));
        assertEquals(SettingRecordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // helpers

    private static RecordAudioActivity open() throws InterruptedException {
        // run, not a plain idle, gives worker threads started during setup 100 ms of real time.
        RecordAudioActivity screen = Robolectric.buildActivity(RecordAudioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordAudioActivity.class)).setup().get();
        run(100);
        return screen;
    }

    /** RecordListActivity's record button opens the popup; returns its content. */
    private static View openPopup() throws InterruptedException {
        // Granted before the list screen starts, so recording from its popup needs no request.
        grant();
        Activity list = Robolectric.buildActivity(RecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordListActivity.class)).setup().get();
        run(100);
        click(list.findViewById(R.id.btnGoRecord));
        return popup();
    }

    /**
     * Granting on the application shadow applies to every activity in the test.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The saved row with this denoise mode, or null. */
    private static AudioInfoTable row(int denoise) {
        // Returns the first row, in findAll order, with that denoise value. -1 is the value the
        // tests use for the recording kept beside a denoised one.
        for (AudioInfoTable row : LitePal.findAll(AudioInfoTable.class)) {
            if (row.getDenoise() == denoise) return row;
        }
        return null;
    }

    private static View popup() {
        // Robolectric keeps the latest PopupWindow shown by any activity, so both the mode list
        // and the record popup are found here.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Status status() {
        return AudioRecorder.getInstance().getStatus();
    }

    /**
     * Every click is followed by 400 ms of real time with the looper following, so posted tasks
     * and worker reactions settle before the next check.
     */
    private static void click(View view) throws InterruptedException {
        view.performClick();
        run(400);
    }
}
