/*
 * Drives MainActivity's Record tab end to end, with Robolectric's AudioRecord fed by Mic, a
 * synthetic stereo source. start sets permissions, the stored denoise and skip-blank settings and
 * the mic, then launches the activity. Helpers wait for the recording's base name on disk and for
 * its saved RecordEntity. Checks compare the saved WAV's levels where the tone was on and off, and
 * inspect the row's fields, leftover files and the list adapter. tearDown cancels any recording
 * and waits for recorder threads to end, so one test cannot leak into the next.
 */
package com.talralor.audiouapp.record;

import android.Manifest;
import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.record.AudioRecorder;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.record.Status;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.adapter.RecordAdapter;
import com.talralor.audiouapp.view.weiget.CustomProgressDialog;
import com.talralor.audiouapp.view.weiget.DigitalTimer;
import com.talralor.library.utils.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.talralor.audiouapp.TestSteps.run;
import static com.talralor.audiouapp.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Record tab of MainActivity, fed with audio generated here through Robolectric's AudioRecord. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {

    /** Stereo 16 kHz microphone: a voice-like tone (200 Hz and harmonics), 0.6 s on, 0.6 s off, over noise. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * A fixed seed gives the same noise on every run.
         */
        final Random random = new Random(1);
        /**
         * Standard deviation of the Gaussian noise, in sample units.
         */
        final double noise;
        /**
         * Seconds within each 8-second cycle where the tone is muted; -1 to -1 mutes nothing.
         */
        final int silentFrom, silentTo;
        /**
         * Next frame index to produce; one frame is a left-right pair, so after a recording it
         * counts every frame fed in.
         */
        long frame;

        Mic(double noise, int silentFrom, int silentTo) {
            this.noise = noise;
            this.silentFrom = silentFrom;
            this.silentTo = silentTo;
        }

        static boolean on(long i) {
            // On for 9600 frames (0.6 s at 16 kHz), then off for 9600: frame 9600 starts the first
            // off stretch and 19200 the next on one.
            return (i / 9600) % 2 == 0;
        }

        short sample(long i) {
            // sec is the position within an 8-second cycle, e.g. frame 40000 gives 2.5 s.
            double t = i / 16000.0, sec = i / 16000.0 % 8;
            double v = noise * random.nextGaussian();
            if (on(i) && !(sec >= silentFrom && sec < silentTo)) {
                // Harmonics at 200, 400 and 600 Hz with weights 1, 0.5 and 0.3, so the tone peaks
                // below 5000 × 1.8 = 9000.
                v += 5000 * (Math.sin(2 * Math.PI * 200 * t) + 0.5 * Math.sin(2 * Math.PI * 400 * t)
                        + 0.3 * Math.sin(2 * Math.PI * 600 * t));
            }
            // Clamped to the short range before the cast, so loud noise cannot wrap around.
            return (short) Math.max(-32768, Math.min(32767, v));
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // size counts shorts, so a 3200-short read fills 1600 frames with the same value on
            // both channels; an odd last slot is left unwritten.
            for (int k = 0; k + 1 < size; k += 2) {
                data[offset + k] = data[offset + k + 1] = sample(frame++);
            }
            try {
                // Sleeps size/32 ms, e.g. 100 ms for 3200 shorts, matching 32000 shorts a second
                // of 16 kHz stereo, so the mic runs at about real time.
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                // An interrupted read reports 0 shorts.
                return 0;
            }
            return size;
        }
    }

    MainActivity activity;
    Mic mic;

    void start(int denoise, int skipBlank, boolean grant, Mic mic) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        CacheUtils.getInstance().put("privacy_agree_time", System.currentTimeMillis() + "");
        // findFirst needs a SettingTable row to exist already; a null result would fail on
        // setDenoise.
        SettingTable setting = LitePal.findFirst(SettingTable.class);
        setting.setDenoise(denoise);
        // skipBlank is stored as the setting's isRnn value.
        setting.setIsRnn(skipBlank);
        setting.save();
        this.mic = mic;
        // Every AudioRecord gets this same Mic, so frame counts carry on across recordings within
        // a test.
        ShadowAudioRecord.setSourceProvider(r -> mic);
        activity = TestSteps.startMain();
        run(500);
    }

    /** Runs the main looper one task at a time, letting the worker threads answer each, so a state between two tasks can be seen. */
    void step(Callable<Boolean> done) throws Exception {
        // Each pass runs at most one main-looper task, then sleeps 100 ms so worker threads can
        // react; the test fails with "timed out" after 60 s.
        for (long end = System.currentTimeMillis() + 60000; !done.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(100);
        }
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        run(400);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The base name of the recording under way, once its raw segment and its processed file are written. */
    String baseName() throws Exception {
        return until(() -> {
            for (String f : new File(FileUtils.getRootPath()).list()) {
                // replace leaves names without the suffix unchanged, and the equals check rejects
                // those.
                String base = f.replace("_origin_temp.pcm", "");
                // A base counts only once FileUtils' PCM path for it exists as well.
                if (!base.equals(f) && new File(FileUtils.getPcmFileAbsolutePath(base)).exists()) return base;
            }
            return null;
        }, 5000);
    }

    RecordEntity entity(String base) throws Exception {
        return until(() -> {
            // Only finished rows with showprogress 0, matched on the MP3 path FileUtils gives for
            // the base name.
            for (RecordEntity e : LitePal.where("showprogress = 0").find(RecordEntity.class)) {
                if (FileUtils.getMp3FileAbsolutePath(base).equals(e.getPath())) return e;
            }
            return null;
        }, 10000);
    }

    /** 16-bit samples of the WAV's left channel. */
    static short[] left(String wav) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            // After the RIFF check, the layout is taken as a 44-byte header followed by
            // interleaved 16-bit stereo.
            assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
            // Four bytes per stereo frame, e.g. 44 + 64000 bytes gives 16000 frames.
            short[] s = new short[(b.length - 44) / 4];
            // Little-endian: the low byte is masked unsigned and the high byte is sign-extended by
            // the shift, giving frame i's left sample.
            for (int i = 0; i < s.length; i++) s[i] = (short) ((b[44 + 4 * i] & 0xff) | (b[45 + 4 * i] << 8));
            return s;
        }
    }

    /** The saved audio is all the tone fed in; returns its RMS where the tone was {off, on}, after the first second. */
    double[] levels(short[] wav) {
        double[] sum = new double[2];
        int[] n = new int[2];
        // Starts at frame 16000, skipping the first second.
        for (int i = 16000; i < wav.length; i++) {
            // Keeps frames 1600 to 7999 of each 9600 block, dropping 0.1 s at each end of every on
            // or off stretch where the switch happens.
            if (i % 9600 < 1600 || i % 9600 >= 8000) continue;
            // Using the saved index as the mic frame index only lines up if the WAV starts at the
            // mic's first frame and drops none, which the length check below bounds.
            int k = Mic.on(i) ? 1 : 0;
            sum[k] += wav[i] * (double) wav[i];
            n[k]++;
        }
        // Saved length must be no more than the mic produced and less than one second (16000
        // frames) short of it.
        assertTrue("saved " + wav.length + " of " + mic.frame, wav.length > mic.frame - 16000 && wav.length <= mic.frame);
        // Index 0 is the RMS with the tone off, index 1 with it on.
        return new double[]{Math.sqrt(sum[0] / n[0]), Math.sqrt(sum[1] / n[1])};
    }

    boolean listed(java.util.function.Predicate<RecordEntity> test) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (RecordAdapterEntity row : ((RecordAdapter) list.getAdapter()).getData()) {
            // Adapter rows without a RecordEntity are skipped.
            if (row.getRecordEntity() != null && test.test(row.getRecordEntity())) return true;
        }
        return false;
    }

    /** Records while the mic runs for the given time, with one pause, then taps finish. */
    String record(long ms) throws Exception {
        click(R.id.btnRecord);
        // Timing starts once the recording's files exist, so each half counts from when capture is
        // under way.
        String base = baseName();
        run(ms / 2);
        click(R.id.btnRecord);
        run(500);
        click(R.id.btnRecord);
        run(ms / 2);
        click(R.id.btnFinishRecord);
        return base;
    }

    /** No recording is left under way, and no recorder thread outlives it. */
    @After
    public void tearDown() throws Exception {
        if (AudioRecorder.getInstance().getStatus() != Status.STATUS_NO_READY) AudioRecorder.getInstance().canel();
        // Polls every live thread's stack for a frame mentioning AudioRecorder, for up to 5 s.
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> java.util.Arrays.toString(t).contains("AudioRecorder")), 5000);
        ShadowAudioRecord.clearSource();
        // Drops any scheduler handler a test installed, such as the TestScheduler in the timer
        // test.
        RxJavaPlugins.reset();
    }

    @Test
    public void recordPauseResumeFinishWithoutDenoise() throws Exception {
        // No denoise, no skip-blank, noise of 30, nothing muted.
        start(0, 0, true, new Mic(30, -1, -1));
        click(R.id.btnRecord);
        String base = baseName();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wavesfv).getVisibility());
        run(500);
        // The hint is read 500 ms in and again 1.5 s later, and it must have changed.
        String size1 = text(R.id.tv_record_hint);
        run(1500);
        assertTrue(((DigitalTimer) activity.findViewById(R.id.digitalTimer)).getDuration() >= 1500);
        assertNotEquals(0f, activity.findViewById(R.id.progressAnimation).getRotation());
        assertNotEquals(size1, text(R.id.tv_record_hint));
        assertFalse(text(R.id.tv_record_hint).isEmpty());

        click(R.id.btnRecord);
        assertEquals(Status.STATUS_PAUSE, AudioRecorder.getInstance().getStatus());
        // While paused, the timer holds its value for 800 ms.
        int paused = ((DigitalTimer) activity.findViewById(R.id.digitalTimer)).getDuration();
        run(800);
        assertEquals(paused, ((DigitalTimer) activity.findViewById(R.id.digitalTimer)).getDuration());
        click(R.id.btnRecord);
        assertEquals(Status.STATUS_START, AudioRecorder.getInstance().getStatus());
        run(1000);
        // The shadow metadata retriever will report 3400 ms for the MP3, which the row's duration
        // must copy.
        ShadowMediaMetadataRetriever.addMetadata(FileUtils.getMp3FileAbsolutePath(base),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");
        click(R.id.btnFinishRecord);

        RecordEntity e = entity(base);
        // The row keeps the WAV as its origin path and the MP3 as its path.
        assertEquals(FileUtils.getWavFileAbsolutePath(base), e.getOriginPath());
        assertEquals(base, e.getName());
        assertEquals(0, e.getDenoise());
        assertEquals(0, e.getIsRnn());
        assertEquals(3400, e.getDuration());
        assertEquals("MP3", e.getType());
        assertEquals(FileUtils.getFileSize(e.getPath()), e.getSize());
        double[] level = levels(left(e.getOriginPath()));
        // Without denoise the tone stays loud: the on level is over 1000 and more than four times
        // the off level.
        assertTrue(level[1] > 1000 && level[1] > 4 * level[0]);
        // After finishing, no temporary _origin file and no .pcm file may remain in the root
        // folder.
        for (String f : new File(FileUtils.getRootPath()).list()) assertFalse(f, f.contains("_origin") || f.endsWith(".pcm"));
        byte[] mp3 = new byte[1024];
        try (RandomAccessFile f = new RandomAccessFile(e.getPath(), "r")) {
            assertTrue(f.length() > 4000);
            f.readFully(mp3);
        }
        int sync = 0;
        while (sync < 1023 && !((mp3[sync] & 0xff) == 0xff && (mp3[sync + 1] & 0xe0) == 0xe0)) sync++;
        assertTrue(sync < 1023);

        until(() -> listed(r -> e.getPath().equals(r.getPath())), 5000);
    }

    @Test
    public void timerCountsOnAtOnceAfterAResume() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The RxJava computation scheduler is replaced by a TestScheduler, so the timer moves only
        // when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        start(0, 0, true, new Mic(30, -1, -1));
        DigitalTimer timer = activity.findViewById(R.id.digitalTimer);
        click(R.id.btnRecord);
        clock.advanceTimeBy(1450, TimeUnit.MILLISECONDS);
        run(100);
        click(R.id.btnRecord);
        // After 1450 ms of scheduler time, pausing shows 1500.
        assertEquals(1500, timer.getDuration());
        click(R.id.btnRecord);
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        run(100);
        // After resuming, 100 ms more already gives 1600, so counting picks up at once.
        assertEquals(1600, timer.getDuration());
    }

    @Test
    public void fastDenoiseLowersTheNoiseFloor() throws Exception {
        // Denoise setting 2 with heavier noise of 150.
        start(2, 0, true, new Mic(150, -1, -1));
        RecordEntity e = entity(record(3000));
        assertEquals(2, e.getDenoise());
        double[] level = levels(left(e.getOriginPath()));
        // The off level, which is noise only, must fall below half the input noise (75) while the
        // tone stays over 1000.
        assertTrue("noise " + level[0], level[0] < 150 / 2.0 && level[1] > 1000);
    }

    @Test
    public void aiDenoiseShowsProgressThenConverts() throws Exception {
        start(10, 0, true, new Mic(30, -1, -1));
        click(R.id.btnRecord);
        String base = baseName();
        // The extractor is told that the recording's WAV is a 16 kHz stereo raw track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(FileUtils.getWavFileAbsolutePath(base)),
                MediaFormat.createAudioFormat("audio/raw", 16000, 2), new byte[0]);
        run(3000);
        // The click is not followed by run, so step can watch the progress dialog appear task by
        // task.
        activity.findViewById(R.id.btnFinishRecord).performClick();
        step(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // While the work runs, a row with denoise 10 and showprogress 1 exists.
        step(() -> !LitePal.where("denoise = 10 and showprogress = 1").find(RecordEntity.class).isEmpty());
        activity.findViewById(R.id.btnRecord).performClick();
        // Record is tapped during the conversion, and the adapter must then list the in-progress
        // row.
        step(() -> listed(r -> r.isShowProgress() && r.getDenoise() == 10));
        // Waits up to 30 s for the finished MP3 row.
        RecordEntity e = until(() -> {
            List<RecordEntity> done = LitePal.where("denoise = 10 and showprogress = 0 and path like ?", "%.mp3").find(RecordEntity.class);
            return done.isEmpty() ? null : done.get(0);
        }, 30000);
        CustomProgressDialog dialog = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        ProgressBar bar = dialog.findViewById(R.id.progress);
        // Once the dialog is dismissed, its progress bar must stop moving.
        int at = bar.getProgress();
        run(500);
        assertEquals(at, bar.getProgress());
        assertTrue(new File(e.getPath()).length() > 1000);
        assertTrue(new File(e.getOriginPath()).exists());
        // The working WAV under the base name is removed, while the origin file remains.
        assertFalse(new File(FileUtils.getWavFileAbsolutePath(base)).exists());
        until(() -> listed(r -> e.getPath().equals(r.getPath()) && !r.isShowProgress()), 5000);
    }

    @Test
    public void skipBlankCutsLongSilences() throws Exception {
        // No noise; the tone is muted from 2 s to 6 s of each 8-second cycle.
        start(0, 1, true, new Mic(0, 2, 6));
        RecordEntity e = entity(record(8000));
        assertEquals(1, e.getIsRnn());
        short[] wav = left(e.getOriginPath());
        // More than 32000 fewer frames are saved than the mic produced, so over two seconds of the
        // silence were cut.
        assertTrue("saved " + wav.length + " of " + mic.frame, wav.length < mic.frame - 2 * 16000);
    }

    @Test
    public void cancelAsksThenDeletesEverything() throws Exception {
        start(2, 0, true, new Mic(30, -1, -1));
        click(R.id.btnRecord);
        String base = baseName();
        run(1000);
        click(R.id.btnCancelRecord);
        // Cancel first pauses the recorder and asks for confirmation.
        assertEquals(Status.STATUS_PAUSE, AudioRecorder.getInstance().getStatus());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        run(1000);
        // dialog_submit in that dialog resumes recording.
        assertEquals(Status.STATUS_START, AudioRecorder.getInstance().getStatus());
        click(R.id.btnCancelRecord);
        // dialog_close goes ahead with the cancel: the recorder returns to not ready, and no file
        // or row for the base name remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        run(1500);
        assertEquals(Status.STATUS_NO_READY, AudioRecorder.getInstance().getStatus());
        assertEquals(0, new File(FileUtils.getRootPath()).list((d, f) -> f.startsWith(base)).length);
        assertTrue(LitePal.where("name = ?", base).find(RecordEntity.class).isEmpty());
    }

    @Test
    public void refusedPermissionOnlyToastsFor48Hours() throws Exception {
        start(0, 0, false, new Mic(30, -1, -1));
        click(R.id.btnRecord);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers the request with all three permissions denied; -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        run(400);
        assertEquals(activity.getString(R.string.prmission_denied), ShadowToast.getTextOfLatestToast());
        // The refusal time is stored as epoch milliseconds under audio_reject_time.
        long refused = Long.parseLong(CacheUtils.getInstance().getString("audio_reject_time"));
        assertTrue(System.currentTimeMillis() - refused < 60000);
        click(R.id.btnRecord);
        assertNotEquals(activity.getString(R.string.prmission_denied), ShadowToast.getTextOfLatestToast());
        // The second tap asks nothing new: the last request is still the same object, and no
        // recording starts.
        assertTrue(asked == shadowOf(activity).getLastRequestedPermission());
        assertEquals(Status.STATUS_NO_READY, AudioRecorder.getInstance().getStatus());
    }
}
