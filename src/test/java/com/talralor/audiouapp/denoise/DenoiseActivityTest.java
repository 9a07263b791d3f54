/*
 * Exercises DenoiseActivity under Robolectric against real audio files. Tests write 16 kHz WAVs
 * into the FileUtils root folder, save a RecordEntity for each, open the screen with that entity
 * as the originEntity extra, and then tap tabs, toggle effect types and slide seek bars.
 * Everything the screen plays goes through ShadowAudioTrack, whose listener copies the bytes into
 * played. The hold latch can make those writes block so a test can stop playback midway. Results
 * are judged by comparing sample arrays with rms and differs, by files and LitePal rows, and by
 * toasts, dialogs and whether the activity is finishing. until polls because conversion, audition
 * and saving run off the main thread.
 */
package com.talralor.audiouapp.denoise;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.view.activity.DenoiseActivity;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.adapter.RecordAdapter;
import com.talralor.audiouapp.view.weiget.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.iwgang.countdownview.CountdownView;

import static com.talralor.audiouapp.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The denoise screen, opened as the Files tab's optimise button opens it (request 2000). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DenoiseActivityTest {

    /**
     * Collects every byte written to any AudioTrack. It is reset before each measurement.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /** While set, AudioTrack writes wait on it, as a real track blocks while it plays. */
    private volatile CountDownLatch hold;
    /**
     * Bytes are recorded before any wait, so even a write that then blocks on hold is counted.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, audio, format) -> {
        played.write(audio, 0, audio.length);
        try {
            // The 30 s cap stops a latch that is never counted down from blocking the writer
            // indefinitely.
            if (hold != null) hold.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    };
    private DenoiseActivity screen;
    private File root;

    @Before
    public void setUp() {
        // The folder where the app keeps its audio. Entries and expected outputs are built as
        // files inside it.
        root = new File(FileUtils.getRootPath());
        // Gives MediaPlayer 1000 ms of data for the clean1 raw resource uri, so playing it does
        // not fail.
        TestMedia.register("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.clean1, 1000);
        // The listener list is static, so it is added per test and removed in tearDown, or the
        // next test would also feed an older test's played.
        ShadowAudioTrack.addAudioDataListener(track);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(track);
    }

    @Test
    public void opensWithItsEntryAndMakesTheWavFirst() throws Exception {
        // With no entry, the screen shows the missing-file toast and finishes at once.
        start(null);
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // ffmpeg turns a 2 s, 44.1 kHz mono WAV into song.mp3, so the entry points at an mp3 with
        // no WAV beside it yet.
        TestSteps.ffmpeg("-i", TestSteps.wav(new File(mp3.getParent(), "song.wav"), signal(2, 1), 1, 44100).getPath(), mp3.getPath());
        RecordEntity e = new RecordEntity();
        e.setName("song");
        e.setPath(mp3.getPath());
        e.save();
        start(e);
        File wav = new File(root, "song.wav");
        // The screen writes song.wav into root and stores it as the entry's originPath, so reading
        // the row back shows when the conversion is done.
        until(() -> wav.getPath().equals(LitePal.findAll(RecordEntity.class, e.getId()).get(0).getOriginPath()), 60000);
        assertFalse(screen.isFinishing());
        // The source has 32000 samples at 44.1 kHz. Resampled to 16 kHz that gives 32000 × 16000 /
        // 44100 = 11609 samples, with 50 samples of tolerance.
        assertEquals(32000 * 16000 / 44100, pcm(wav).length, 50);
    }

    @Test
    public void auditionOriginalCountsDownStopsOnSecondTapAndPlaysTheWholeFile() throws Exception {
        start(entry("rec", signal(7, 1), 1));
        // Set before the tap, so the first AudioTrack write blocks and playback stays running
        // while it is checked.
        hold = new CountDownLatch(1);
        tap(R.id.tabBtn1);
        View playView = screen.findViewById(R.id.playView);
        CountdownView countdown = screen.findViewById(R.id.countdownView1);
        // The countdown becomes visible once playback has begun.
        until(() -> countdown.getVisibility() == View.VISIBLE, 60000);
        assertEquals(View.VISIBLE, playView.getVisibility());
        // Counting down from the 7 s file, some time has already passed, so the remaining time
        // must lie in (6000, 8000] ms.
        assertTrue(countdown.getRemainTime() > 6000 && countdown.getRemainTime() <= 8000);
        assertEquals(screen.getString(R.string.stop_audition), ((TextView) screen.findViewById(R.id.tabBtn1)).getText());

        // A second tap stops playback: the play view hides and the button label goes back.
        tap(R.id.tabBtn1);
        assertEquals(View.GONE, playView.getVisibility());
        assertEquals(screen.getString(R.string.audition_original_sound), ((TextView) screen.findViewById(R.id.tabBtn1)).getText());
        // Releasing the latch lets the blocked write return, and 300 ms of real time lets any
        // further write appear.
        hold.countDown();
        Thread.sleep(300);
        // 9600 bytes is 4800 samples, or 0.3 s of 16 kHz mono. Nothing beyond that may be written
        // once stopped.
        assertEquals(9600, played.size());

        played.reset();
        tap(R.id.tabBtn1); // played to the end: the file's audio bytes, the last read only as far as it went
        // hold has been counted down, so writes no longer block. The whole file is 7 × 16000 × 2 =
        // 224000 bytes.
        until(() -> played.size() >= 7 * 16000 * 2, 60000);
        Thread.sleep(300);
        // After 300 ms more, the total must still be exactly that, with nothing extra.
        assertEquals(7 * 16000 * 2, played.size());
    }

    @Test
    public void auditionProcessedHearsEachChoice() throws Exception {
        short[] original = signal(7, 1);
        start(entry("rec", original, 1));
        // Auditioning the screen's initial choice keeps the sample count but must change the
        // samples.
        short[] cns20 = audition();
        assertEquals(original.length, cns20.length);
        assertTrue(differs(cns20, original));
        // Moving cnsSeekBar to 40 must change what is heard.
        slide(R.id.cnsSeekBar, 40);
        assertTrue(differs(audition(), cns20));

        // Tapping typeCns again leaves nothing chosen, so auditioning must toast no_select_denoise
        // instead of playing.
        tap(R.id.typeCns);
        tap(R.id.tabBtn2);
        assertEquals(screen.getString(R.string.no_select_denoise), ShadowToast.getTextOfLatestToast());

        // typeBam alone, then its effectsSeekBar at 2, then typeExciter: each step must sound
        // different from the one before.
        tap(R.id.typeBam);
        short[] bass = audition();
        assertTrue(differs(bass, original));
        slide(R.id.effectsSeekBar, 2);
        assertTrue(differs(audition(), bass));
        tap(R.id.typeExciter);
        short[] exciter = audition();
        assertTrue(differs(exciter, original) && differs(exciter, bass));

        // typeExciter is tapped again before reverb levels 1 and 2 are tried.
        tap(R.id.typeExciter);
        slide(R.id.reverbSeekBar, 1);
        short[] reverb = audition();
        assertTrue(differs(reverb, original));
        slide(R.id.reverbSeekBar, 2);
        assertTrue(differs(audition(), reverb));

        // With reverb back at 0 and typeRnn chosen, over 1 s (16000 samples) of the faint first 5
        // s must be dropped.
        slide(R.id.reverbSeekBar, 0);
        tap(R.id.typeRnn);
        short[] skipped = audition();
        assertTrue(skipped.length < original.length - 16000);
    }

    /** Skip-blank's audition stops at 20 s even when buffered silence carries it past 20 at once. */
    @Test
    public void auditionSkipBlankStopsAtTwentySeconds() throws Exception {
        // Loud noise for 82 frames of 30 ms, then 7 times for 32, each followed by 87 silent frames:
        // the 7th noise comes at 19.5 s of the audition, after 1.9 s of buffered silence.
        short[] gappy = new short[(50 + 8 * 119) * 480];
        // A fixed seed makes the noise, and so the timing of the test, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < gappy.length; i++) {
            // i / 480 is the 30 ms frame index at 16 kHz. Frame 10 clamps to 0, which is noise.
            // Frame 82 gives 32, which is silent. Frame 169 gives 119 % 119 = 0, which is noise
            // again.
            if (Math.max(i / 480 - 50, 0) % 119 < 32) gappy[i] = (short) (random.nextGaussian() * 3000);
        }
        start(entry("gaps", gappy, 1));
        // typeCns is cleared, leaving typeRnn as the only choice.
        tap(R.id.typeCns);
        tap(R.id.typeRnn);
        // Integer seconds at 16000 mono samples per second. Anything from 20 to 22 passes.
        int seconds = audition().length / 16000;
        assertTrue("heard " + seconds + " s", seconds >= 20 && seconds < 23);
    }

    @Test
    public void saveWritesIndexedWavThenMp3AndListsIt() throws Exception {
        RecordEntity e = entry("rec", signal(7, 1), 1);
        start(e);
        // tabBtn3 saves. For this plain save, the progress dialog's ad view stays hidden.
        tap(R.id.tabBtn3);
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog, 60000);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.adView).getVisibility());
        until(() -> screen.isFinishing(), 60000);
        // A finished save returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The first save of "rec" takes index 1, giving rec_1.wav and rec_1.mp3, and the source
        // entry's index becomes 1.
        File wav = new File(root, "rec_1.wav");
        File mp3 = new File(root, "rec_1.mp3");
        assertTrue(differs(pcm(wav), signal(7, 1)) && mp3.length() > 0);
        assertEquals(1, LitePal.findAll(RecordEntity.class, e.getId()).get(0).getIndex());
        // The new row is found by its mp3 path. It must point back to the wav and carry denoise 2.
        RecordEntity saved = LitePal.where("path = ?", mp3.getPath()).find(RecordEntity.class).get(0);
        assertEquals(wav.getPath(), saved.getOriginPath());
        assertEquals(2, saved.getDenoise());

        // Then the Files tab (bottom_iv2, fragment Tab2) must list the new mp3, polled while its
        // list loads.
        MainActivity main = TestSteps.startMain();
        main.findViewById(R.id.bottom_iv2).performClick();
        idle();
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab2).getView().findViewById(R.id.recyclerView);
        until(() -> {
            for (RecordAdapterEntity item : ((RecordAdapter) list.getAdapter()).getData()) {
                if (item.getRecordEntity() != null && mp3.getPath().equals(item.getRecordEntity().getPath())) return true;
            }
            return false;
        }, 60000);
    }

    @Test
    public void saveShowsAdsForAiAndLongCnsAndAiIsHeard() throws Exception {
        short[] original = signal(7, 1);
        start(entry("rec", original, 1));
        // With typeAIns chosen, the save dialog shows its ad view.
        tap(R.id.typeAIns);
        tap(R.id.tabBtn3);
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog, 60000);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.adView).getVisibility());
        until(() -> screen.isFinishing(), 60000);
        short[] ai = pcm(new File(root, "rec_1.wav"));
        assertEquals(original.length, ai.length);
        // Over the first 4 s (64000 samples) of faint noise, the output's level must drop below a
        // fifth of the input's.
        assertTrue(rms(ai, 0, 64000) < rms(original, 0, 64000) / 5);
        // Over 6 to 7 s (samples 96000 to 112000) of loud tone, the level must stay within 1 of
        // the input's.
        assertEquals(rms(original, 96000, 112000), rms(ai, 96000, 112000), 1);

        // Cleared so that getLatestDialog cannot return the first save's dialog.
        ShadowDialog.reset();
        // A 41 s file with the initial choice must also show the ad view.
        start(entry("long", signal(41, 1), 1));
        tap(R.id.tabBtn3);
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog, 60000);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.adView).getVisibility());
        until(() -> screen.isFinishing(), 60000);
    }

    @Test
    public void cancelDuringSaveLeavesNoFile() throws Exception {
        // A 120 s file keeps the save running long enough for the close tap to land mid-way.
        start(entry("rec", signal(120, 1), 1));
        tap(R.id.tabBtn3);
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog, 60000);
        CustomProgressDialog dialog = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        // Closing the dialog must toast cancelled, close the dialog and remove rec_1.wav, while
        // the screen stays open.
        dialog.findViewById(R.id.btnClose).performClick();
        idle();
        assertEquals(screen.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
        until(() -> !dialog.isShowing(), 60000);
        until(() -> !new File(root, "rec_1.wav").exists(), 60000);
        assertFalse(screen.isFinishing());
    }

    /** Effects run per channel on stereo, and after skip-blank through its intermediate file. */
    @Test
    public void effectsKeepChannelsApartAndFollowSkipBlank() throws Exception {
        // Interleaved stereo with a silent right channel (odd indices).
        short[] stereo = signal(7, 2);
        start(entry("st", stereo, 2));
        tap(R.id.typeCns);
        tap(R.id.typeBam);
        tap(R.id.typeRnn);
        tap(R.id.tabBtn3);
        until(() -> screen.isFinishing(), 60000);
        short[] out = pcm(new File(root, "st_1.wav"));
        // Skip-blank must drop over 1 s, which is 32000 interleaved samples at 16 kHz stereo.
        assertTrue(out.length < stereo.length - 32000);
        // Compared against an input slice of the same length taken from the end, which holds the
        // loud tone.
        short[] tail = Arrays.copyOfRange(stereo, stereo.length - out.length, stereo.length);
        assertTrue(differs(out, tail));
        // Every right-channel sample must stay exactly 0, so no effect mixes the left channel into
        // the right.
        for (int i = 1; i < out.length; i += 2) assertEquals(0, out[i]);
        // Skip-blank's intermediate file must not remain after the save.
        assertFalse(new File(root, "st_1_empty.wav").exists());
    }

    // ---- helpers ----

    private void start(RecordEntity entry) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DenoiseActivity.class);
        // A null entry leaves out the extra, which is the case where the screen gives up.
        if (entry != null) intent.putExtra("originEntity", entry);
        // setup runs create, start and resume, and idle then runs 100 ms of posted tasks.
        screen = Robolectric.buildActivity(DenoiseActivity.class, intent).setup().get();
        idle();
    }

    /** A saved entry whose origin WAV (16 kHz) is in the app's folder and known to MediaExtractor. */
    private RecordEntity entry(String name, short[] samples, int channels) throws Exception {
        // Written at 16 kHz into root, where the screen looks for its files.
        File wav = TestSteps.wav(new File(root, name + ".wav"), samples, channels, 16000);
        // ShadowMediaExtractor knows nothing about a path until a track is added for it. Here that
        // is a raw 16 kHz format with this channel count and empty data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 16000, channels), new byte[0]);
        RecordEntity e = new RecordEntity();
        e.setName(name);
        e.setPath(wav.getPath());
        // path and originPath both name the WAV, so the screen has nothing to convert.
        e.setOriginPath(wav.getPath());
        e.save();
        return e;
    }

    /** seconds-2 s of faint noise, then 2 s of a loud warbling tone over noise; right channel silent. */
    private static short[] signal(int seconds, int channels) {
        // Seed 7 makes every call with the same arguments return identical samples, so two
        // signal(7, 1) arrays compare equal.
        Random random = new Random(7);
        short[] s = new short[seconds * 16000 * channels];
        // Only index i × channels is written, so in stereo every right-channel sample stays 0.
        for (int i = 0; i < seconds * 16000; i++) {
            double t = i / 16000.0, v = random.nextGaussian() * 40;
            // For signal(7, 1), samples from 80000 on are the loud part: a 300 Hz tone plus a
            // half-level 1200 Hz tone, pulsed by |sin(2π·4t)|, over noise with σ 300. Before that
            // the noise has σ 40.
            if (i >= (seconds - 2) * 16000) {
                v = random.nextGaussian() * 300 + 8000 * Math.abs(Math.sin(2 * Math.PI * 4 * t))
                        * (Math.sin(2 * Math.PI * 300 * t) + 0.5 * Math.sin(2 * Math.PI * 1200 * t));
            }
            // The tone peaks near 8000 × 1.5 = 12000 plus noise, well inside the short range.
            s[i * channels] = (short) v;
        }
        return s;
    }

    private static short[] pcm(File wav) throws Exception {
        // Reads the data after a fixed 44-byte header, the size TestSteps.wav writes.
        return samples(Arrays.copyOfRange(Files.readAllBytes(wav.toPath()), 44, (int) wav.length()));
    }

    private static short[] samples(byte[] bytes) {
        short[] s = new short[bytes.length / 2];
        // WAV samples are little-endian 16-bit values.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    private static double rms(short[] s, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) sum += (double) s[i] * s[i];
        // Root mean square over [from, to). An empty range divides 0 by 0 and gives NaN.
        return Math.sqrt(sum / (to - from));
    }

    /** True when the two differ by more than 1% of a's level. */
    private static boolean differs(short[] a, short[] b) {
        double sum = 0;
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) sum += (double) (a[i] - b[i]) * (a[i] - b[i]);
        // For example, if a has an rms of 1000, the threshold is 10, so a difference rms of 11
        // counts as differing. Any length mismatch counts as differing on its own.
        return Math.sqrt(sum / n) > rms(a, 0, n) / 100 || a.length != b.length;
    }

    /** Taps "audition processed" and returns what the AudioTrack played once playback ended. */
    private short[] audition() throws Exception {
        played.reset();
        tap(R.id.tabBtn2);
        View playView = screen.findViewById(R.id.playView);
        // A one-element array lets the lambda keep state between polls.
        boolean[] wrote = new boolean[1];
        until(() -> {
            // done uses the previous poll's wrote, so the view must be hidden on a poll after
            // bytes were first seen. A view still hidden before playback starts cannot end the
            // wait early.
            boolean done = wrote[0] && playView.getVisibility() == View.GONE;
            wrote[0] = played.size() > 0;
            return done;
        }, 60000);
        return samples(played.toByteArray());
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // 1100 ms of looper time runs the click's posted tasks without giving worker threads real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
    }

    /** Drags a seek bar to progress and lets go, as a finger does. */
    private void slide(int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        // Maps progress linearly across the track inside the padding. For example, width 300,
        // paddings 10 and 10, max 100 and progress 40 give 10 + 280 × 0.4 = 122.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP at the same point 10 ms apart, at mid-height. The assertion confirms
        // that the bar landed exactly on progress.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(progress, bar.getProgress());
    }

    private static void idle() {
        // 100 ms of main-looper time, with no real time for workers.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
