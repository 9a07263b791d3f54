// Stand-in for mobile-ffmpeg 4.4 (not served by Maven Central): only the members this app calls.
package com.arthenica.mobileffmpeg;

/** Result of FFmpeg.executeAsync, delivered on the main thread: 0 is success. */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
