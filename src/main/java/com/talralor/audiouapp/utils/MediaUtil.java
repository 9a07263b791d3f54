/*
 * Audio helpers. getAudioTime reads a file's duration from its metadata and gives 0 on any
 * failure. listFiles walks a folder tree as an RxJava stream, recursing through flatMap and
 * keeping only files whose name ends in a listed audio extension.
 */
package com.talralor.audiouapp.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class MediaUtil {

    private static final String[] AUDIO_EXTENSIONS = {
            "mp3", "wav", "m4a", "aac", "amr", "flac", "ogg", "wma"
    };

    /**
     * The duration of the audio file in ms, 0 when it cannot be read.
     */
    public static int getAudioTime(String path) {
        if (path == null) {
            return 0;
        }
        // Released in finally so the retriever is freed on every path, including the early return
        // of the parsed duration. Release errors are ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // A non-numeric value throws NumberFormatException, which the catch turns into 0.
                return Integer.parseInt(duration.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Emits every audio file below dir, recursively. A missing or unreadable folder gives an empty
     * stream.
     */
    public static Observable<File> listFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return Observable.empty();
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return Observable.empty();
            }
            // Each entry goes back into listFiles, so a subfolder expands into its own files and a
            // plain file yields zero or one item.
            return Observable.fromArray(files).flatMap(new Function<File, Observable<File>>() {
                @Override
                public Observable<File> apply(File file) throws Exception {
                    return listFiles(file);
                }
            });
        }
        return isAudioFile(dir) ? Observable.just(dir) : Observable.<File>empty();
    }

    private static boolean isAudioFile(File file) {
        // Locale.US keeps "SONG.MP3" matching "mp3" on any device locale. The leading dot in the
        // check stops "xmp3" matching.
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
