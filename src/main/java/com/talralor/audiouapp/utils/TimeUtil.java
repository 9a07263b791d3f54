package com.talralor.audiouapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The year-month group title of a time, e.g. "2024年05月".
     */
    public static String formatTimeToTitle(long time) {
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(time));
    }

    /**
     * ms as mm:ss, e.g. 65000 gives "01:05".
     */
    public static String formatPlayTime(int time) {
        int seconds = Math.max(time, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * ms as minutes and seconds, e.g. 65000 gives "1分5秒" and 5000 gives "5秒".
     */
    public static String formatPlayTime2(int time) {
        int seconds = Math.max(time, 0) / 1000;
        int minutes = seconds / 60;
        if (minutes > 0) {
            return minutes + "分" + (seconds % 60) + "秒";
        }
        return seconds + "秒";
    }
}
