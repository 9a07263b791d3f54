/*
 * Formats epoch milliseconds as a local date-time and play durations as clock text, switching to
 * an hour field only when one is needed.
 */
package com.talralor.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 日期时间, e.g. 2024-01-31 09:05
     */
    public static String formatFullDate(long millis) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
        // the pattern follows the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 播放时长: mm:ss, or HH:mm:ss from one hour up
     */
    public static String formatPlayTime(int millis) {
        // Negative input is clamped to 0. For example, 3,725,000 ms gives 3725 s, which is 1 h, 2
        // min and 5 s, so the result is "01:02:05".
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        // For example, 65,000 ms gives "01:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
