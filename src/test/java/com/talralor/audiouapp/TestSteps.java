package com.talralor.audiouapp;

import android.os.Looper;

import com.talralor.audiouapp.view.activity.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: start the main screen, let worker threads run, make audio files. */
public final class TestSteps {

    private TestSteps() {
    }

    /** Starts MainActivity (its splash video registered) and idles the main looper 100 ms. */
    public static MainActivity startMain() {
        TestMedia.registerSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    /** Runs the main looper's tasks due within ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets ms of real time pass for the worker threads while the main looper follows. */
    public static void run(long ms) throws InterruptedException {
        for (long last = System.currentTimeMillis(), end = last + ms; last < end; ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            idle(now - last);
            last = now;
        }
    }

    /** Runs (see run) until value is neither null, false nor throwing (a race with a worker), and returns it; fails after timeoutMs. */
    public static <T> T until(Callable<T> value, long timeoutMs) throws Exception {
        Exception last = null;
        for (long end = System.currentTimeMillis() + timeoutMs; ; ) {
            run(20); // first, so a click's posted tasks (Butterknife re-enabling clicks) always run
            try {
                T t = value.call();
                if (t != null && !Boolean.FALSE.equals(t)) return t;
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out", last);
        }
    }

    /** Writes 16-bit PCM samples (interleaved channels) as a WAV file. */
    public static File wav(File file, short[] samples, int channels, int rate) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        for (short v : samples) b.putShort(v);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** Runs ffmpeg quietly with these arguments and fails unless it succeeds. */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
