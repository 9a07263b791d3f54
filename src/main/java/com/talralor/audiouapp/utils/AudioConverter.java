/*
 * Converts an audio file to 16 kHz mono in another format by running mobile-ffmpeg asynchronously.
 * A single shared instance keeps the target format from setFormat, which must be set before
 * converter because the output name uses format.getFormat(). The outcome goes to the listener:
 * onSuccess with the output path when the return code is 0, onFailure for any other code except
 * 255, which is a cancellation and calls neither.
 */
package com.talralor.audiouapp.utils;

import android.util.Log;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.talralor.audiouapp.model.encode.model.AudioFormat;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.library.utils.UIUtils;

import java.io.File;

public class AudioConverter {
    private static AudioConverter instance;
    private AudioFormat format;

    private AudioConverter()
          {

              }

    public static AudioConverter getInstance()
    {
        // Created on the first call and reused after that, together with the last format that was
        // set.
        if (instance == null) instance = new AudioConverter();
        return instance;
    }

    /** 设置输出格式 */
    public AudioConverter setFormat(AudioFormat format)
    {
        // Returns this to allow chaining, as in getInstance().setFormat(f).converter(path, l); the
        // format stays in place for later calls.
        this.format = format;
        return this;
    }

    /** 开始音频格式转换 */
    public void converter(String path, AudioConverterListener listener)
    {
        // A null path only shows a toast, and the listener is never called.
        if(path==null){
            UIUtils.showToastLong("资源不存在！");
            return;
        }
        File file = new File(path);
        String fileName = file.getName();
        // A leading dot is dropped, so ".rec.mp3" becomes "rec.mp3" and then "rec.wav".
        if (fileName.startsWith(".")) fileName = fileName.substring(1);

        // Only the extension at the end of the name changes, or is added to a name without one:
        // "mp3_a.mp3" to wav gives "mp3_a.wav", and "a" gives "a.wav".
        // Output always goes to the root folder and overwrites (-y) as 16 kHz mono.
        String filePath = FileUtils.getRootPath()+"/"+fileName.replaceFirst("(\\.[^.]*)?$", "." + format.getFormat());
        // 输出音频文件路径
        String[] cmd = new String[] {
                                     "-y",
                                     "-i",
                                     path,
                                     "-ar",
                                     "16000",
                                     "-ac",
                                     "1",
                                     filePath };
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode)
            {
                if (returnCode == 0) {
                    Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                    listener.onSuccess(filePath);
                } else if (returnCode == 255) {
                    // A cancelled run is logged only, and neither listener method fires.
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                } else {
                    Log.i("mobile-ffmpeg",
                            String.format(
                                    "Async command execution failed with returnCode=%d.", returnCode));
                    // Any other nonzero code counts as a failure.
                    listener.onFailure();
                }

            }
        });
    }

    /**
     * Receives the result of converter; only onSuccess carries the output path.
     */
    public interface AudioConverterListener
    {
        void onSuccess(String savePath);

        void onFailure();

    }
}
