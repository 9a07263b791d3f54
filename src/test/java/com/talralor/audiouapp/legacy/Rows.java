package com.talralor.audiouapp.legacy;

import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.record.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test data for the AudioInfoTable screens: WAV files (16 kHz mono, a tone) and their rows. */
final class Rows {

    private Rows() {
    }

    static File wav(String name, int seconds) throws Exception {
        File file = new File(FileUtils.getWavFileAbsolutePath(name));
        int n = 16000 * seconds * 2;
        byte[] b = new byte[44 + n];
        String h = "RIFF....WAVEfmt ";
        for (int i = 0; i < 16; i++) b[i] = (byte) h.charAt(i);
        int[] le = {4, 36 + n, 16, 16, 20, 1 | 1 << 16, 24, 16000, 28, 32000, 32, 2 | 16 << 16, 40, n};
        for (int i = 0; i < le.length; i += 2) {
            for (int k = 0; k < 4; k++) b[le[i] + k] = (byte) (le[i + 1] >> (8 * k));
        }
        b[36] = 'd'; b[37] = 'a'; b[38] = 't'; b[39] = 'a';
        for (int i = 0; i < n / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
            b[44 + 2 * i] = (byte) s;
            b[45 + 2 * i] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b);
        }
        TestMedia.register(file.getAbsolutePath(), seconds * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/raw", 16000, 1), new byte[0]);
        return file;
    }

    /** A saved row with its file; rows made later are newer. */
    static AudioInfoTable row(String name, int denoise, int seconds) throws Exception {
        Thread.sleep(3);
        AudioInfoTable row = new AudioInfoTable();
        row.setName(name);
        row.setPath(wav(name, seconds).getAbsolutePath());
        row.setDuration(seconds * 1000);
        row.setDenoise(denoise);
        row.save();
        return row;
    }

    /** The content of the popup shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String names(List<AudioInfoTable> rows) {
        List<String> names = new ArrayList<>();
        for (AudioInfoTable row : rows) names.add(row.getName());
        return names.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 300);
            Thread.sleep(50);
            idle();
        }
    }
}
