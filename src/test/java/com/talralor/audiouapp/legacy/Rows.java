/*
 * Builds the fixtures the legacy screen tests share. Each row gets a WAV tone file at the path
 * FileUtils gives for its name, registered with TestMedia and the shadow MediaExtractor. A saved
 * AudioInfoTable then points at that file. The class also finds the latest popup's content,
 * formats row names for comparison, and idles the main looper.
 */
package com.talralor.audiouapp.legacy;

import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.talralor.audiouapp.TestMedia;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.record.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test data for the AudioInfoTable screens: WAV files (16 kHz mono, a tone) and their rows. */
final class Rows {

    private Rows() {
    }

    static File wav(String name, int seconds) throws Exception {
        short[] tone = new short[16000 * seconds];
        // A 440 Hz sine at amplitude 8000, with 16000 samples a second, well inside the 16-bit
        // range.
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
        File file = TestSteps.wav(new File(FileUtils.getWavFileAbsolutePath(name)), tone, 1, 16000);
        // TestMedia gets the path and the length in milliseconds.
        TestMedia.register(file.getAbsolutePath(), seconds * 1000);
        // The extractor reports one raw 16 kHz mono track for this path, with no sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/raw", 16000, 1), new byte[0]);
        return file;
    }

    /** A saved row with its file; rows made later are newer. */
    static AudioInfoTable row(String name, int denoise, int seconds) throws Exception {
        // The 3 ms sleep keeps two rows made back to back from being created in the same
        // millisecond.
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
        // List.toString gives the "[a, b]" form that the tests compare against.
        return names.toString();
    }

    static void idle() {
        // Runs main-looper tasks that are posted or fall due within the next 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

}
