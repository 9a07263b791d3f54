/*
 * Holds app-wide constants: key strings, storage directory paths and adjustable defaults. The
 * paths and the soft-keyboard height are computed once, when the class first loads, so UIUtils
 * must already be able to supply resources by then.
 */
package com.talralor.library.constant;

import android.os.Environment;

import com.talralor.library.utils.UIUtils;

import java.io.File;

@SuppressWarnings("unused")
public class Constants {
    public static class TAG {
        public static final String UPDATE_MEETING_LIST = "UPDATE_MEETING_LIST";
    }

    public static final String User_Info = "_user_info";
    public static final String Login_Info = "_login_info";
    public static final String User_Token = "_user_token";
    public static final String SEARCH_CONTENT_KEY = "search_content_key";
    public static final String MEETING_ROOM_ID_KEY = "MEETING_ROOM_ID_KEY";
    public static final String DOWNLOAD_ID = "DOWNLOAD_ID";

    /**
     * Root folder "meeting" under external storage, ending in a separator so the subfolder names
     * below append directly.
     */
    private static final String PROJECT_RES_URL = Environment.getExternalStorageDirectory() + File.separator + "meeting" + File.separator;

    public static final String APK_PATH = PROJECT_RES_URL + "apk" + File.separator;
    public static final String AUDIO_PATH = PROJECT_RES_URL + "audio" + File.separator;
    public static final String ERROR_PATH = PROJECT_RES_URL + "error" + File.separator;

    /**
     * The defaults from here down are not final, so other code can reassign them at runtime.
     */
    public static long DEFAULT_CLICK_INTERVAL = 1000;
    public static int DEFAULT_POSITION = 0;
    public static String DEFAULT_NULL = "";
    /**
     * Converts 267 dp to pixels; for example, density 1.5 gives 400.5, which the int cast
     * truncates to 400.
     */
    public static int DEFAULT_SOFTKEY_HEIGHT = (int) (267 * UIUtils.getResources().getDisplayMetrics().density);
    public static double DEFAULT_LONGITUDE = 116.521321;//默认经度
    public static double DEFAULT_LATITUDE = 39.911809;//默认纬度
    public static int DEFAULT_PAGE_SIZE = 10;//默认加载长度
    public static int MAX_PHOTO_SIZE = 9;//默认最多图片长度
}
