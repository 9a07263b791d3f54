package com.talralor.audiouapp.record;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.record.AudioRecorder;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.record.Status;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.adapter.RecordAdapter;
import com.talralor.audiouapp.view.weiget.DigitalTimer;
import com.talralor.library.utils.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
        final Random random = new Random(1);
        final double noise;
        final int silentFrom, silentTo;
        long frame;

        Mic(double noise, int silentFrom, int silentTo) {
            this.noise = noise;
            this.silentFrom = silentFrom;
            this.silentTo = silentTo;
        }

        static boolean on(long i) {
            return (i / 9600) % 2 == 0;
        }

        short sample(long i) {
            double t = i / 16000.0, sec = i / 16000.0 % 8;
            double v = noise * random.nextGaussian();
            if (on(i) && !(sec >= silentFrom && sec < silentTo)) {
                v += 5000 * (Math.sin(2 * Math.PI * 200 * t) + 0.5 * Math.sin(2 * Math.PI * 400 * t)
                        + 0.3 * Math.sin(2 * Math.PI * 600 * t));
            }
            return (short) Math.max(-32768, Math.min(32767, v));
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int k = 0; k + 1 < size; k += 2) {
                data[offset + k] = data[offset + k + 1] = sample(frame++);
            }
            try {
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                return 0;
            }
            return size;
        }
    }

    MainActivity activity;
    Mic mic;

    void start(int denoise, int skipBlank, boolean grant, Mic mic) {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        CacheUtils.getInstance().put("privacy_agree_time", System.currentTimeMillis() + "");
        SettingTable setting = LitePal.findFirst(SettingTable.class);
        setting.setDenoise(denoise);
        setting.setIsRnn(skipBlank);
        setting.save();
        this.mic = mic;
        TestMedia.registerSplash();
        ShadowAudioRecord.setSourceProvider(r -> mic);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        run(500);
    }

    /** Lets real time pass for the worker threads while the main looper follows. */
    void run(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    <T> T await(Callable<T> value, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; run(50)) {
            T t = value.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
        }
        throw new AssertionError("timed out");
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        run(400);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The base name of the recording under way, from its raw segment file. */
    String baseName() throws Exception {
        return await(() -> {
            for (String f : new File(FileUtils.getRootPath()).list()) {
                if (f.endsWith("_origin_temp.pcm")) return f.substring(0, f.length() - "_origin_temp.pcm".length());
            }
            return null;
        }, 3000);
    }

    RecordEntity entity(String base) throws Exception {
        return await(() -> {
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
            assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
            short[] s = new short[(b.length - 44) / 4];
            for (int i = 0; i < s.length; i++) s[i] = (short) ((b[44 + 4 * i] & 0xff) | (b[45 + 4 * i] << 8));
            return s;
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPauseResumeFinishWithoutDenoise() throws Exception {
        start(0, 0, true, new Mic(30, -1, -1));
        click(R.id.btnRecord);
        String base = baseName();
        for (int i = 0; i < 8; i++) { run(300); System.out.println("DBG t=" + android.os.SystemClock.uptimeMillis() + " scale=" + android.animation.ValueAnimator.getDurationScale() + " rot=" + activity.findViewById(R.id.progressAnimation).getRotation() + " txt=" + text(R.id.tv_record_hint) + " files=" + java.util.Arrays.toString(new File(FileUtils.getRootPath()).listFiles(f -> f.getName().startsWith(base))) + " sz=" + new File(FileUtils.getMp3FileAbsolutePath(base)).length() + "/" + new File(FileUtils.getPcmFileAbsolutePath(base)).length()); }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wavesfv).getVisibility());
        run(1200);
        String size1 = text(R.id.tv_record_hint);
        float angle = activity.findViewById(R.id.progressAnimation).getRotation();
        run(1200);
        System.out.println("DBG angle " + angle + " -> " + activity.findViewById(R.id.progressAnimation).getRotation() + " size " + size1 + " -> " + text(R.id.tv_record_hint));
        assertTrue(((DigitalTimer) activity.findViewById(R.id.digitalTimer)).getDuration() >= 1500);
        assertTrue(activity.findViewById(R.id.progressAnimation).getRotation() > angle);
        assertNotEquals(size1, text(R.id.tv_record_hint));
        assertFalse(text(R.id.tv_record_hint).isEmpty());

        click(R.id.btnRecord);
        assertEquals(Status.STATUS_PAUSE, AudioRecorder.getInstance().getStatus());
        int paused = ((DigitalTimer) activity.findViewById(R.id.digitalTimer)).getDuration();
        run(800);
        assertEquals(paused, ((DigitalTimer) activity.findViewById(R.id.digitalTimer)).getDuration());
        click(R.id.btnRecord);
        assertEquals(Status.STATUS_START, AudioRecorder.getInstance().getStatus());
        run(1000);
        ShadowMediaMetadataRetriever.addMetadata(FileUtils.getMp3FileAbsolutePath(base),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");
        click(R.id.btnFinishRecord);

        RecordEntity e = entity(base);
        assertEquals(FileUtils.getWavFileAbsolutePath(base), e.getOriginPath());
        assertEquals(base, e.getName());
        assertEquals(0, e.getDenoise());
        assertEquals(0, e.getIsRnn());
        assertEquals(3400, e.getDuration());
        assertEquals("MP3", e.getType());
        assertEquals(FileUtils.getFileSize(e.getPath()), e.getSize());
        short[] wav = left(e.getOriginPath());
        assertTrue("wav holds " + wav.length, wav.length > 16000 * 3 && wav.length < 16000 * 5);
        byte[] mp3 = new byte[2];
        try (RandomAccessFile f = new RandomAccessFile(e.getPath(), "r")) {
            assertTrue(f.length() > 4000);
            f.readFully(mp3);
        }
        assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> {
            for (RecordAdapterEntity row : ((RecordAdapter) list.getAdapter()).getData()) {
                if (row.getRecordEntity() != null && e.getPath().equals(row.getRecordEntity().getPath())) return true;
            }
            return false;
        }, 5000);
    }
}
