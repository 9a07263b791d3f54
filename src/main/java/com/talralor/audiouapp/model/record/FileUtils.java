package com.talralor.audiouapp.model.record;

import android.content.res.Resources;
import android.os.Environment;
import android.util.TypedValue;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File locations and helpers for recordings.
 */
public class FileUtils {

    /**
     * Folder in shared storage that holds the record backup, so it survives a reinstall.
     */
    private static final String BACKUP_FOLDER = "AudioUApp";
    private static final String BACKUP_FILE = "record_backup.txt";

    /**
     * The folder for every recording and output, without a trailing separator. Created if needed;
     * null when storage is not available.
     */
    public static String getRootPath() {
        File dir = App.getContext().getExternalFilesDir("Audio");
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getPcmFileAbsolutePath(String fileName) {
        return getRootPath() + File.separator + fileName + ".pcm";
    }

    public static String getWavFileAbsolutePath(String fileName) {
        return getRootPath() + File.separator + fileName + ".wav";
    }

    public static String getMp3FileAbsolutePath(String fileName) {
        return getRootPath() + File.separator + fileName + ".mp3";
    }

    /**
     * Deletes the file if it exists; null is ignored.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The current time as yyyyMMdd_HHmmss.
     */
    public static String getTimeFileName() {
        return getTimeFileName(System.currentTimeMillis());
    }

    public static String getTimeFileName(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /**
     * The file name without folder and extension.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Name for a denoised recording of the older screens: the current time.
     */
    public static String getFileName2() {
        return getTimeFileName();
    }

    /**
     * The file size in readable form, e.g. "1.25MB".
     */
    public static String getFileSize(String path) {
        if (path == null) {
            return formetFileSize(0);
        }
        return formetFileSize(new File(path).length());
    }

    /**
     * The extension in upper case, e.g. "MP3"; "" when there is none.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toUpperCase(Locale.US);
    }

    public static String formetFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024d);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024d * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024d * 1024 * 1024));
    }

    /**
     * Copies the bundled example recordings into dir and returns their paths: [0] the original,
     * [1] the AI-denoised one. An entry is null if its copy failed.
     */
    public static String[] copyResToSdcard(String dir) {
        int[] ids = {R.raw.original_example, R.raw.ai_example};
        String[] names = {"original_example", "ai_example"};
        String[] paths = new String[ids.length];
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Resources resources = App.getContext().getResources();
        for (int i = 0; i < ids.length; i++) {
            File target = new File(folder, names[i] + "." + getRawExtension(resources, ids[i]));
            InputStream in = null;
            OutputStream out = null;
            try {
                in = resources.openRawResource(ids[i]);
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                paths[i] = target.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        return paths;
    }

    /**
     * The extension of the raw resource's packaged file name, "mp3" if it cannot be read.
     */
    private static String getRawExtension(Resources resources, int id) {
        try {
            TypedValue value = new TypedValue();
            resources.getValue(id, value, true);
            if (value.string != null) {
                String file = value.string.toString();
                int dot = file.lastIndexOf('.');
                if (dot >= 0 && dot < file.length() - 1) {
                    return file.substring(dot + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "mp3";
    }

    /**
     * Where the record backup lives: outside app-private storage, so it survives a reinstall.
     */
    public static String getDbFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + BACKUP_FOLDER + File.separator + BACKUP_FILE;
    }

    /**
     * The backup file's text (one RecordEntity JSON per line), or null when it is missing or
     * empty.
     */
    public static String getDbFileContent() {
        File file = new File(getDbFilePath());
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.length() == 0 ? null : sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
