// Stand-in for mobile-ffmpeg 4.4 (not served by Maven Central): only the members this app calls.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the system's ffmpeg binary ("ffmpeg" on the PATH) with the given arguments on a background
 * thread, adding -nostdin and -y when missing so it never waits for input. The callback gets the
 * process exit code (0 on success; 1 if ffmpeg could not be started) on the main looper.
 */
public class FFmpeg {

    private static final String TAG = "mobile-ffmpeg";
    private static final AtomicLong nextExecutionId = new AtomicLong(3000);

    private FFmpeg() {
    }

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = nextExecutionId.incrementAndGet();
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        List<String> args = Arrays.asList(arguments);
        if (!args.contains("-nostdin")) {
            command.add("-nostdin");
        }
        if (!args.contains("-y")) {
            command.add("-y");
        }
        command.addAll(args);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int returnCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    InputStream output = process.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (output.read(buffer) != -1) {
                        // Drained so ffmpeg never blocks on a full pipe.
                    }
                    returnCode = process.waitFor();
                } catch (IOException e) {
                    Log.e(TAG, "cannot run ffmpeg", e);
                    returnCode = 1;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    returnCode = 255;
                }
                final int result = returnCode;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.apply(executionId, result);
                        }
                    }
                });
            }
        }, "mobile-ffmpeg-" + executionId).start();
        return executionId;
    }
}
