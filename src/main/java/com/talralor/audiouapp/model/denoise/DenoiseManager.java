/*
 * Turns a 16-bit PCM WAV source into saved WAV files or audio played through an AudioTrack, in up
 * to two stages: a silence-trimming pass over 960-byte frames, then a pass of denoising (native
 * handles per channel, or a loaded PyTorch module) followed by effect and reverb. playDenoiseAudio
 * records the Params and reads the format of track 0 into sampleRate and channelCount. It builds
 * the track and, when saving, holds a wake lock and loops a raw sound, then runs decodePlayAndSave
 * on a worker that holds runLock throughout. Each stage hands its output, as a stream plus a byte
 * count, to the next, and reports to the DenoisePlayBack, which must be set first. stopPlayAudio
 * only raises a volatile flag and stops the track; the worker notices between frames and ends the
 * run through clear().
 */
package com.talralor.audiouapp.model.denoise;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.geek.thread.GeekThreadManager;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.geek.thread.task.GeekRunnable;
import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.utils.Util;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.sun.jna.Pointer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds each run's state in fields rather than locals, so only one run at a time: playDenoiseAudio
 * fills them on the caller's thread, the worker reads them, and clear() releases them.
 */
public class DenoiseManager {
    private final String TAG = "DenoiseManager";
    /**
     * Written by stopPlayAudio on another thread and polled by the worker between frames; volatile
     * so the worker sees the change without a lock.
     */
    private volatile boolean isStop = false;//是否停止播放
    /**
     * isPlay and isSave are always opposites, both set from Params.isSaveFile at the start of each
     * run.
     */
    private boolean isPlay = false;//是否播放音频
    private boolean isSave = false;//是否保存文件

    /**
     * Built by initAudioDecoder from the source's rate and channels; written to only in play mode,
     * and released and nulled by clear().
     */
    private AudioTrack mAudioTrack;
    private MediaPlayer mediaPlayer;
    /**
     * Used only to read the format of track 0; the PCM itself is read straight from the file past
     * its header.
     */
    private MediaExtractor mMediaExtractor;
    /**
     * Denoise handle for mono audio or for the left channel of stereo; pointer2 is opened only for
     * stereo and serves the right channel.
     */
    private Pointer pointer;//降噪指针
    private Pointer pointer2;//降噪指针
    /**
     * MODE_RNN handle used solely for the per-frame silence test.
     */
    private Pointer emptyPointer;//空白音指针
    /**
     * Defaults kept until initAudioDecoder reads an audio track; these two values size frames and
     * turn byte counts into seconds throughout.
     */
    private  int sampleRate = 16000;
    private  int channelCount = 1;
    private DenoisePlayBack denoisePlayBack;

    private List<byte[]> playList = new ArrayList<>();
    /**
     * Loaded from assets only for MODE_CUSTOM and destroyed by clear(), so each such run loads it
     * again.
     */
    private org.pytorch.Module module = null;
    /**
     * Held only during save runs; created fresh in playDenoiseAudio and released, but not nulled,
     * by clear().
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Set only in save runs; equal to denoiseFileName unless silence removal and processing are
     * both on.
     */
    private String emptyFileName;//无人声数据文件名称
    private String denoiseFileName;//降噪后的文件名称

    private Params params;
    /**
     * Set by the first clear() of a run so later calls return at once; reset when the next run
     * starts.
     */
    private boolean isClear;
    /**
     * startTime and denoiseTime time one AI frame; see endSaveTime.
     */
    private long startTime;
    private String denoiseTime;//处理耗时
    private final Object runLock = new Object();//处理线程整个运行期间持有

    /**
     * Must be called after setDenoisePlayBack. Blocks the calling thread until any earlier run's
     * worker leaves runLock, then sets up this run and returns while the worker does the work.
     */
    public void playDenoiseAudio(Params params){
        L.i("zgy", "参数："+ params);
        // A stopped run's worker holds runLock until it has ended, so this run waits for it
        // before resetting the state and handles they share.
        synchronized (runLock) {
            playList.clear();
        }
        this.params = params;
        isSave = params.isSaveFile();
        if(params.isSaveFile()){//保存文件
            isPlay = false;
            // With silence removal and processing (denoise or effects) both on, the silence pass
            // writes an intermediate "_empty" file that feeds processing and is deleted after
            // saving. Otherwise the silence pass writes straight to the final name.
            if(params.isEmpty() && params.isEnableDenoise()){//打开了空白音检测，并且开启了降噪
                emptyFileName = params.getFileName() + "_empty";
            }else {
                emptyFileName = params.getFileName();
            }
            denoiseFileName = params.getFileName();
        }else {//播放
            isPlay = true;
        }

        // Cleared before the worker starts, so a stop from a previous run does not end this one,
        // and so clear() runs again at this run's end.
        isStop = false;
        isClear = false;

        // The returned array is not used; the call matters for what it sets in mMediaExtractor,
        // mAudioTrack, sampleRate and channelCount. If the format can't be read, sampleRate and
        // channelCount keep their earlier values, which may be a previous run's.
        initAudioDecoder(params.getFilePath());
        if(params.isSaveFile()){//保存文件
            try {
                // Plays a bundled raw sound on loop for the length of the save run; clear() stops
                // and releases it. Any failure here is only printed, and the run goes on without
                // it.
                mediaPlayer = MediaPlayer.create(App.getApplication(), R.raw.clean1);
                mediaPlayer.setLooping(true);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // clear() releases the old lock but keeps the reference, so it is normally found here
            // unheld and dropped before a new one is made.
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                mWakeLock = null;
            }

            mWakeLock = ((PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, DenoiseManager.class.getName());
            // Not reference counted, so the one release() in clear() frees it however often it was
            // acquired; acquire() has no timeout, so the lock lasts until then.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }

        // decodePlayAndSave ends by calling clear() itself; the finally call then returns at once
        // on isClear, and it covers the early returns and exceptions that skip that end.
        GeekThreadManager.getInstance().execute(new GeekRunnable(ThreadPriority.HIGH) {
            @Override
            public void run() {
                synchronized (runLock) {
                    try {
                        decodePlayAndSave();
                    } finally {
                        // Every end of a run, a stop or a failure included, releases what it held.
                        clear();
                    }
                }
            }
        }, ThreadType.REAL_TIME_THREAD);


    }

    /**
     * Loops check isStop between frames, so processing stops at the next check, and the worker
     * then calls clear() itself, so nothing it uses is freed under it. Stopping the track ends a
     * write in progress at once. denoisePlayBack must already be set.
     */
    public void stopPlayAudio(){
        isStop = true;
        // Called directly, so the listener hears of the stop at once; the worker may call
        // onStopPlay again when its playback ends.
        denoisePlayBack.onStopPlay();
        // Read into a local because the worker's clear() can null the field at any moment; an
        // exception from stopping a released track is ignored.
        AudioTrack track = mAudioTrack;
        try {
            if(track != null){
                track.stop();
            }
        }catch (Exception e){

        }
    }

    /**
     * Deletes the intermediate and final files named by the latest save run; unless silence
     * removal and processing were both on, the two names are the same file.
     */
    public void cancelDeleteFile(){
        FileUtils.deleteFile(FileUtils.getWavFileAbsolutePath(emptyFileName));
        FileUtils.deleteFile(FileUtils.getWavFileAbsolutePath(denoiseFileName));
    }

    /**
     * Runs at most once per run, on the worker when the run ends; isClear is reset by
     * playDenoiseAudio. decodePlayAndSave closes pointer and pointer2 after the denoise loop;
     * here they are closed only when the run ended before that.
     */
    public void clear(){
        if(isClear){
            return;
        }

        isClear = true;
        L.i("zgy", "denoise manager clear");
        try {
            // flush() drops PCM still queued before the track is stopped and released.
            if(mAudioTrack != null){
                mAudioTrack.flush();
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            if(mMediaExtractor!=null){
                mMediaExtractor.release();
                mMediaExtractor = null;
            }

            // Each native handle is closed with the mode it was opened with: MODE_RNN here, and
            // the Params model for the two denoise handles.
            if(emptyPointer!=null){
                Denoise.close(emptyPointer,Denoise.MODE_RNN);
                emptyPointer = null;
            }
            if (pointer != null) {
                Denoise.close(pointer,params.getModel());
                pointer = null;
            }
            if (pointer2 != null) {
                Denoise.close(pointer2,params.getModel());
                pointer2 = null;
            }

            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if(module != null){
                module.destroy();
                module = null;
            }

            // Released but kept, so playDenoiseAudio discards it on the next save run.
            if (mWakeLock != null){
                mWakeLock.release();
            }
        }catch (Exception e){

        }


    }



    /**
     * Builds a streaming 16-bit PCM track on the music stream: stereo for 2 channels, mono for any
     * other count. getMinBufferSize returns a negative error code for settings it rejects, and
     * Math.max then still yields 2048, so the buffer is never under 2048 bytes.
     */
    private void initAudioTrack(int sRate,int channels){
        int audioFormat;
        if(channels==2){
            audioFormat = AudioFormat.CHANNEL_OUT_STEREO;
        }else {
            audioFormat = AudioFormat.CHANNEL_OUT_MONO;
        }

        int bufferSize = AudioTrack.getMinBufferSize(sRate,
                audioFormat,
                AudioFormat.ENCODING_PCM_16BIT);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sRate,
                audioFormat,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize,2048),
                AudioTrack.MODE_STREAM);
    }

    /**
     * Returns {sampleRate, channelCount} of track 0, with zeros left in any entry not reached when
     * reading fails. The AudioTrack is built before the MIME check, but the two fields and the
     * track selection are updated only when the MIME type starts with audio.
     */
    private int[] initAudioDecoder(String path) {
        int[] params = new int[]{0,0};
        try {
            mMediaExtractor = new MediaExtractor();
            mMediaExtractor.setDataSource(path);
            if (mMediaExtractor == null) {
                return params;
            }
            MediaFormat mediaFormat = mMediaExtractor.getTrackFormat(0);

            params[0] = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            params[1] = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            Log.e("VoiceMaster","sample-rate:"+mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)+",channel-count:"+mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            initAudioTrack(mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));

            String mimetype = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (!mimetype.startsWith("audio")) {
                return params;
            }
            mMediaExtractor.selectTrack(0);
            sampleRate = params[0];
            channelCount = params[1];

        } catch (Exception e) {//unsupported
            e.printStackTrace();
            return params;
        }
        return params;
    }

    /**
     * Runs on the worker. In order, it opens the native handles and module it needs, runs the
     * silence pass, runs the processing pass, then reports the saved file or plays the result.
     * Between stages, bis and length are replaced by the previous stage's output, so each stage
     * reads what the last one produced; file reads always start after the 44-byte header. Any
     * early return leaves the final clear() to the worker's finally.
     */
    private void decodePlayAndSave() {
        // With model 0 the handles stay closed, but the processing pass below still runs effects
        // and reverb when enableDenoise is set.
        if(params.isEnableDenoise() && params.getModel()>0){//打开降噪
            if(params.getModel()==Denoise.MODE_CUSTOM){//ai模型
                try {
                    //加载模型
                    if (module == null) {
                        // On a load failure the run ends before any callback reaches the listener,
                        // and clear() runs from the worker's finally.
                        module = org.pytorch.Module.load(Util.assetFilePath(App.getContext(), "kyns5_80000.pt"));
                    }
                } catch (Exception e) {
                    UIUtils.showToastLong("启动失败，请重试");
                    Log.e("PytorchHelloWorld", "Error reading assets", e);
                    return;
                }
            }

            if(pointer==null){
                pointer = Denoise.open(sampleRate,params.getModel());
            }

            // Stereo channels are denoised separately, each handle keeping its own state across
            // frames.
            if(channelCount==2) {
                if (pointer2 == null) {
                    pointer2 = Denoise.open(sampleRate, params.getModel());
                }

            }

            if(params.getModel()==Denoise.MODE_CNS || params.getModel()==Denoise.MODE_DSP){//设置降噪等级
                Denoise.setLevel(pointer,params.getLevel(),params.getModel());
                if(channelCount==2){
                    Denoise.setLevel(pointer2,params.getLevel(),params.getModel());
                }
            }
        }

        if(params.isEmpty()){//开启空白音检测
            if(emptyPointer == null){
                emptyPointer = Denoise.open(sampleRate,Denoise.MODE_RNN);
            }
        }

        // The stream starts after the first 44 bytes, so length from available() is the PCM byte
        // count of the source.
        BufferedInputStream bis = getInputStream(params.getFilePath());
        byte[] playByte = new byte[0];
        int length = 0;
        try {
            length = bis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream os = null;
        String saveFile = null;
        // In play mode the silence pass collects its output here instead of writing a file.
        byte[] emptyByte = new byte[0];

        if(isPlay){//播放
            // Play mode tells the listener before any processing begins.
            denoisePlayBack.onStartPlay();
        }

        if(params.isEmpty()) {//空白音检测

            if(emptyPointer!=null){
                byte[] noSoundByte = new byte[0];//无声的音频数据数组
                byte[] noSoundByte2 = new byte[0];//无声的音频数据数组
                // Frames are always 960 bytes whatever the channel count: 480 samples, or 30 ms at
                // 16000 Hz mono.
                byte[] byte_960 = new byte[960];

                // Only whole frames are read, and a tail under 960 bytes is dropped. For example,
                // 100000 bytes gives 104 frames, and the last 160 bytes are never read.
                int len = length / 960;

                if (isSave) {
                    // The listener receives the frame count, the range that the onEmptyProgress
                    // indices cover.
                    denoisePlayBack.onStartEmpty(len);
                    saveFile = FileUtils.getWavFileAbsolutePath(emptyFileName);
                    try {
                        File file = new File(saveFile);
                        os = new FileOutputStream(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        UIUtils.showToastLong("保存文件失败：" + e.getMessage());
                        return;
                    }
                }
                if (len > 0) {
                    L.i("zgy", "开始空白音处理");
                    // Silent frames are buffered in noSoundByte; each time 50 build up, they move
                    // to noSoundByte2, replacing the older 50, so at most the last 99 silent
                    // frames are held. soundCount is a hangover: it is set to 25 after buffered
                    // silence is flushed ahead of a voiced frame, and each silent frame written
                    // straight out uses one; voiced frames do not refill it.
                    int noSoundCount = 0;//无声的包长度
                    int soundCount = 0;//有声之后仍保留的无声包个数
                    int index = 0;
                    for (int i = 0; i < len; i++) {
                        if(isStop){
                            break;
                        }

                        try {
                            bis.read(byte_960, 0, byte_960.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean isNoSound = Denoise.isEmptyAudio(emptyPointer, byte_960);
                        if (isNoSound) {//无声
                            // Silence inside the hangover is kept as it is, so short pauses right
                            // after speech are not cut.
                            if (soundCount > 0) {//可能是短暂的空白音，加入有声数据中播放
                                if (isSave) {
                                    try {
                                        os.write(byte_960);
                                        os.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    emptyByte = byteMerger(emptyByte, byte_960);
                                }
                                soundCount--;
                            } else {
                                noSoundCount++;
                                noSoundByte = byteMerger(noSoundByte, byte_960);
                                // A full block of 50 replaces whatever was cached, so silence
                                // older than that is discarded.
                                if (noSoundCount == 50) {
                                    //缓存最近的无声数据
                                    noSoundByte2 = Util.byteMerger(new byte[0], noSoundByte);
                                    noSoundByte = new byte[0];
                                    noSoundCount = 0;
                                }
                            }
                        } else {//有声数据
                            // Let G be the silent frames buffered past the hangover. All of the
                            // gap is kept when G is under 50; otherwise the last G mod 50 frames
                            // are kept, with the cached 50 in front when that remainder is under
                            // 25. For example, G = 110 keeps 60 frames and G = 130 keeps 30, so a
                            // long gap shrinks to 25 to 74 frames.
                            if ((noSoundByte.length > 0 && noSoundCount > 0) || noSoundByte2.length > 0) {
                                //有缓存的无声帧，需要加入有声数据中播放
                                if (noSoundCount < 25) {
                                    noSoundByte = Util.byteMerger(noSoundByte2, noSoundByte);
                                }
                                if (isSave) {
                                    try {
                                        os.write(noSoundByte);
                                        os.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    emptyByte = byteMerger(emptyByte, noSoundByte);
                                }

                                noSoundByte = new byte[0];
                                noSoundByte2 = new byte[0];
                                noSoundCount = 0;
                                soundCount = 25;

                            }

                            //加入有声数据中播放
                            if (isSave) {
                                try {
                                    os.write(byte_960);
                                    os.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                emptyByte = byteMerger(emptyByte, byte_960);
                            }
                        }

                        if (isPlay) {//如果是播放，检测播放是否超过20s
                            // Seconds = bytes / channels / sampleRate / 2 bytes per sample. For
                            // example, 640000 bytes at 16000 Hz mono is 20 s. The loop stops on
                            // the first frame whose integer second count reaches 20 or more, as
                            // buffered silence written with it can pass 20 at once.
                            int tempLen = emptyByte.length / channelCount / sampleRate / 2;
                            if (tempLen >= 20) {//播放20s截止
                                L.i("zgy", "处理的音频数据够20s了");
                                break;
                            }
                        } else {//保存，则发回进度
                            // Save mode reports the index of the frame just handled.
                            denoisePlayBack.onEmptyProgress(index);
                        }

                        index++;
                    }
                    // Silence still buffered when the loop ends is never written, so trailing
                    // silence is cut to what the hangover kept.
                    L.i("zgy", "空白音处理完成");
                }
                // Reached only when the silence pass actually ran, that is, with emptyPointer
                // open.
                if (isSave) {
                    denoisePlayBack.onFinishEmpty();
                }
            }
            //判断是否保存了文件
            if(isSave){
                // When processing follows, the silence-stripped file becomes its input, and its
                // header is skipped again on reading.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The output stream is closed first, so saveWav works on the finished file with
                // this run's rate and channels.
                WavUtils.saveWav(saveFile, sampleRate,channelCount);
                if(params.isEnableDenoise()){
                    bis = getInputStream(saveFile);
                }
            }else {
                // In play mode the trimmed bytes become both the buffer played when no processing
                // follows and the input of processing when it does.
                playByte = emptyByte;
                bis = new BufferedInputStream(new ByteArrayInputStream(emptyByte));
            }

            try {
                // length now counts the trimmed PCM, so processing sizes its frames from it.
                length = bis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A stop during the silence pass ends the run here, with no processing, no save report, no
        // playback and no further callback from this method.
        if(isStop){
            return;
        }

        //处理
        if(params.isEnableDenoise()) {
            if (isSave) {
                // Processing output always goes to the final name; when silence removal ran, its
                // file is the input being read.
                saveFile = FileUtils.getWavFileAbsolutePath(denoiseFileName);
                try {
                    File file = new File(saveFile);
                    os = new FileOutputStream(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    UIUtils.showToastLong("保存文件失败：" + e.getMessage());
                    return;
                }

            }
            // Frame size in bytes per model: 256 per channel (128 samples) for MODE_CNS, for
            // models without a case here and for effect-only runs; 640 per channel for MODE_DSP;
            // and 80000 per channel for MODE_CUSTOM, which is 2.5 s at 16000 Hz.
            int byteLength = 256 * channelCount;
            if (params.getModel() == Denoise.MODE_CUSTOM) {//ai模型长度
                byteLength = 80000*channelCount;
            } else if (params.getModel() == Denoise.MODE_CNS) {
                byteLength = 256 * channelCount;
            } else if (params.getModel() == Denoise.MODE_DSP) {
                byteLength = 640 * channelCount;
            }
            L.i("zgy", "音频数据总长度：" + length);
            byte[] sendBytes = new byte[byteLength];
            // Leftover bytes under one frame are read only on the AI path; other models drop them.
            // For example, 100000 bytes mono gives 390 frames and 160 dropped bytes with MODE_CNS,
            // but with MODE_CUSTOM it gives 1 full frame plus a 20000-byte last frame, so len is
            // 2.
            byte[] sendBytes_last = new byte[length % byteLength];//最后一帧数据
            int len = length / byteLength;//数据帧的个数

            if (params.getModel() == Denoise.MODE_CUSTOM) {//ai模型 剩余不足一帧的数据单独作为最后一帧处理
                // Even with no remainder, the extra last frame is read into an empty array. Input
                // shorter than one frame becomes a single frame holding just the remainder.
                len = len + 1;
            }

            if(isSave){
                // The listener gets the frame count; onSaveProgress indices run from 0 to one
                // below it.
                denoisePlayBack.onStartSave(len, params.getModel(), channelCount);
            }else {
                // Play mode now collects processed output, not the trimmed input.
                playByte = new byte[0];
            }


            if (len > 0) {
                L.i("zgy", "开始降噪处理：" + len + "次");
                // Effect and reverb handles, one per channel; null where not chosen.
                Pointer[] effectPointers = new Pointer[channelCount];
                Pointer[] reverbPointers = new Pointer[channelCount];
                for (int c = 0; c < channelCount; c++) {
                    // One effect and one reverb handle per channel, so no state is shared between
                    // channels; openEffect gives null for an unchosen one, and effect() then skips
                    // it.
                    effectPointers[c] = openEffect(params.getEffect(), params.getEffectLevel());
                    reverbPointers[c] = openEffect(params.isOpenReverb() ? Denoise.MODE_REVERB : 0, params.getReverbLevel());
                }
                for (int i = 0; i < len; i++) {

                    boolean isLast = i == len - 1;
                    if(isStop){
                        break;
                    }

                    try {
                        if (params.getModel() == Denoise.MODE_CUSTOM && isLast) {//ai模型 最后一帧数据
                            bis.read(sendBytes_last, 0, sendBytes_last.length);
                        } else {
                            bis.read(sendBytes, 0, sendBytes.length);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    byte[] left_bytes = null;
                    byte[] right_bytes = null;
                    byte[] resetByte = null;
                    if (params.getModel() == Denoise.MODE_CUSTOM && isLast) {
                        resetByte = sendBytes_last;
                    } else {
                        resetByte = sendBytes;
                    }
                    if (channelCount == 2) {
                        // The interleaved frame is split into two per-channel arrays, processed
                        // with separate handles and rejoined by resetStereoPcm below.
                        byte[][] dataByte = WavUtils.splitStereoPcm(resetByte);
                        left_bytes = dataByte[0];
                        right_bytes = dataByte[1];

                    }

                    // Model 0 skips denoising, so the frame goes to effects unchanged.
                    if (params.getModel() > 0) {

                        if (params.getModel() == Denoise.MODE_CUSTOM) {//ai
                            if(isStop){
                                break;
                            }
                            // Only the first AIProcess call of each frame is timed; endSaveTime
                            // records the result when it is long enough.
                            startSaveTime();
                            if(channelCount==2){
                                left_bytes = Denoise.AIProcess(module,pointer,left_bytes);
                                endSaveTime();
                                if(isLast){
                                    // On the last frame a second call with an empty array follows,
                                    // and only its result is kept for output; each channel gets
                                    // its own such call on its own handle.
                                    left_bytes = Denoise.AIProcess(module,pointer,new byte[0]);
                                }

                                // Stop is checked between the slow model calls, not only once per
                                // frame.
                                if(isStop){
                                    break;
                                }

                                right_bytes = Denoise.AIProcess(module,pointer2,right_bytes);
                                if(isLast){
                                    right_bytes = Denoise.AIProcess(module,pointer2,new byte[0]);
                                }

                                if(isStop){
                                    break;
                                }

                            }else {
                                resetByte = Denoise.AIProcess(module, pointer, resetByte);
                                endSaveTime();
                                if (isLast) {
                                    resetByte = Denoise.AIProcess(module, pointer, new byte[0]);
                                }
                                if(isStop){
                                    break;
                                }
                            }

                        } else {//传统降噪
                            if (channelCount == 2) {
                                left_bytes = Denoise.process(pointer, left_bytes, params.getModel());
                                right_bytes = Denoise.process(pointer2, right_bytes, params.getModel());
                            } else {
                                resetByte = Denoise.process(pointer, resetByte, params.getModel());
                            }
                        }
                    }

                    // A null result from any process call skips output for this frame without
                    // ending the loop, and no progress is reported for it.
                    if (channelCount == 1 ?  resetByte != null : left_bytes != null && right_bytes!=null) {
                        if(channelCount==2){
                            // Effects run after denoising, per channel, and the channels are
                            // interleaved again before output.
                            resetByte = WavUtils.resetStereoPcm(effect(effectPointers[0], reverbPointers[0], left_bytes), effect(effectPointers[1], reverbPointers[1], right_bytes));
                        }else {
                            resetByte = effect(effectPointers[0], reverbPointers[0], resetByte);
                        }

                        try {
                            if (isSave) {
                                os.write(resetByte);
                                os.flush();
                                denoisePlayBack.onSaveProgress(i, params.getModel());
                            } else {
                                if (playByte != null && resetByte != null) {
                                    playByte = Util.byteMerger(playByte, resetByte);
                                }

                                // Unlike the silence pass, this stops only when the whole seconds
                                // equal 20. With 80000-byte AI frames at 16000 Hz mono, each frame
                                // adds 2.5 s, so the counts run 2, 5, 7, 10, 12, 15, 17, 20 and
                                // the loop stops after the eighth frame.
                                int tempLen = playByte.length / channelCount / sampleRate / 2;
                                if (tempLen == 20) {//播放20s截止
                                    L.i("zgy", "处理的音频数据够20s了");
                                    break;
                                }

                            }
                        } catch (Exception e) {
                            // A failed write is printed, and the loop goes on to the next frame.
                            e.printStackTrace();
                        }

                    }
                }

                // A stop skips saving; the run's end calls clear().
                if (pointer != null) {
                    Denoise.close(pointer,params.getModel());
                    pointer = null;
                    L.i("zgy","close===");
                }

                if (pointer2 != null) {
                    Denoise.close(pointer2,params.getModel());
                    pointer2 = null;
                }
                // Effect and reverb handles live only in these locals, out of clear()'s reach, so
                // they are closed here, before the stop check, each with the mode it was opened
                // with.
                for (int c = 0; c < channelCount; c++) {
                    if (effectPointers[c] != null) {
                        Denoise.close(effectPointers[c], params.getEffect());
                    }
                    if (reverbPointers[c] != null) {
                        Denoise.close(reverbPointers[c], Denoise.MODE_REVERB);
                    }
                }

                if(isStop){
                    // A stop ends the run with onProgressFinish, and without onSaveSuccess or
                    // playback.
                    denoisePlayBack.onProgressFinish();
                    return;
                }
            }

            // Also reached when len is 0, in which case no PCM was written.
            if (isSave) {
                try {
                    os.close();
                    WavUtils.saveWav(saveFile, sampleRate, channelCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //是否保存文件
        boolean isFull = true;
        if (isSave) {
            // The intermediate _empty file fed processing and is no longer needed.
            if(params.isEmpty() && params.isEnableDenoise()){//开启了空白音，又进行了降噪，删除中间文件
                FileUtils.deleteFile(FileUtils.getWavFileAbsolutePath(emptyFileName));
            }
            // saveFile names the file of the last stage that ran; when neither stage was on,
            // nothing was written and it is null.
            denoisePlayBack.onSaveSuccess(saveFile);
        }
        if(isPlay) {
            // Neither stage ran, so the source file is streamed from bis, past its header, in full
            // and with no 20 s limit.
            if((!params.isEnableDenoise()) && !params.isEmpty()){//未做处理 直接播放文件
                denoisePlayBack.onProgressFinish();
                // Whole seconds, truncated: 1000000 bytes of 44100 Hz stereo gives 1000000 / 2 /
                // 44100 / 2 = 5.
                int len = length/channelCount/sampleRate/2;
                denoisePlayBack.onStartPlayCountdown(len,!params.isEmpty() && !params.isEnableDenoise() ? false : isFull);
                L.i("zgy", "播放音频");

                // Chunks of 9600 bytes; the stop flag is checked between chunks.
                byte[] buffer = new byte[9600];
                try {
                    if(mAudioTrack != null) {
                        mAudioTrack.play();
                        int read;
                        while (!isStop && -1 != (read = bis.read(buffer, 0, buffer.length))) {
                            mAudioTrack.write(buffer, 0, read);
                        }
                    }
                }catch (Exception e){

                }

                denoisePlayBack.onStopPlay();
                L.i("zgy", "结束播放");
            }else {//播放处理后的数据
                denoisePlayBack.onProgressFinish();
                // playByte holds the whole processed result, capped near 20 s by the loops above,
                // and goes to the track in one blocking write.
                int len = playByte.length/channelCount/sampleRate/2;
                denoisePlayBack.onStartPlayCountdown(len,!params.isEmpty() && !params.isEnableDenoise() ? false : isFull);
                L.i("zgy", "播放音频");
                if(mAudioTrack != null) {
                    mAudioTrack.play();
                    mAudioTrack.write(playByte, 0, playByte.length);
                }
                denoisePlayBack.onStopPlay();
                L.i("zgy", "结束播放");
            }
        }
        // Releases everything now; the worker's finally call then finds isClear set and does
        // nothing.
        clear();
    }

    /**
     * Opens a BAM, exciter or reverb handle with its level's preset; a mode of 0 or below is not
     * chosen and gives null.
     */
    private Pointer openEffect(int mode, int level){
        if(mode <= 0){
            return null;
        }
        Pointer effectPointer = Denoise.open(sampleRate, mode);
        Denoise.setParams(effectPointer, level, mode);
        return effectPointer;
    }

    /**
     * Runs one channel's PCM through its effect and reverb handles. Denoise.effect reads back 128
     * samples for MODE_CNS, so the data goes in pieces of at most 256 bytes, and only as many
     * bytes as were sent are kept.
     */
    private byte[] effect(Pointer effectPointer, Pointer reverbPointer, byte[] data){
        for (int k = 0; k < data.length; k += 256) {
            byte[] frame = Arrays.copyOfRange(data, k, Math.min(k + 256, data.length));
            if (effectPointer != null) {
                frame = Arrays.copyOf(Denoise.effect(effectPointer, frame, params.getEffect(), Denoise.MODE_CNS), frame.length);
            }
            if (reverbPointer != null) {
                frame = Arrays.copyOf(Denoise.effect(reverbPointer, frame, Denoise.MODE_REVERB, Denoise.MODE_CNS), frame.length);
            }
            System.arraycopy(frame, 0, data, k, frame.length);
        }
        return data;
    }

    /**
     * Returns a new array of bt1 followed by bt2, leaving both inputs as they were. Each call
     * copies every byte, so growing a buffer this way frame by frame copies everything already
     * held again.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Returns null when the file doesn't exist; otherwise returns a stream moved past the first 44
     * bytes, the WAV header, so reads start at the PCM.
     */
    private BufferedInputStream getInputStream(String file){

        File f = new File(file);
        if(!f.exists()){
            return null;
        }

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            in.skip(44);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Reads everything after the 44-byte header into memory. A missing file throws
     * FileNotFoundException, and read errors are printed and rethrown.
     */
    public byte[] toByteArray(String filename) throws IOException {

        File f = new File(filename);
        if (!f.exists()) {
            throw new FileNotFoundException(filename);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;

            in.skip(44);
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos.close();
        }
    }

    /**
     * Must be set before playDenoiseAudio or stopPlayAudio, which call the listener without a null
     * check.
     */
    public void setDenoisePlayBack(DenoisePlayBack  denoisePlayBack){
        this.denoisePlayBack = denoisePlayBack;
    }

    /**
     * enableDenoise turns on the processing stage: denoising when model is above 0 (model 10 is
     * the AI path, and a level is used only by models 2 and 3), plus the effect (4 BAM, 5 exciter)
     * at effectLevel and, when isOpenReverb, reverb at reverbLevel. isAgc and params are not read.
     */
    public static class Params{

        private String filePath;
        /**
         * Matched against Denoise's mode constants; a value above 0 turns denoising on when
         * enableDenoise is set.
         */
        private int model;//模型
        private int level;//降噪等级
        private int effect;//语音增强
        private boolean isAgc;//是否自动增益
        private boolean isEmpty;//空白音
        private boolean enableDenoise;//是否降噪
        private boolean isSaveFile;//保存文件
        private boolean isOpenReverb;//是否开启混响
        private int reverbLevel;//混响等级
        /**
         * Required for save runs: it names the final file and, with the _empty suffix, the
         * intermediate one.
         */
        private String fileName;//文件名称（必须）
        private int effectLevel;

        private float[] params;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getEffect() {
            return effect;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }

        public boolean isAgc() {
            return isAgc;
        }

        public void setAgc(boolean agc) {
            isAgc = agc;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }

        public float[] getParams() {
            return params;
        }

        public void setParams(float[] params) {
            this.params = params;
        }

        public boolean isEnableDenoise() {
            return enableDenoise;
        }

        public void setEnableDenoise(boolean enableDenoise) {
            this.enableDenoise = enableDenoise;
        }

        public boolean isSaveFile() {
            return isSaveFile;
        }

        public void setSaveFile(boolean saveFile) {
            isSaveFile = saveFile;
        }

        public boolean isOpenReverb() {
            return isOpenReverb;
        }

        public void setOpenReverb(boolean openReverb) {
            isOpenReverb = openReverb;
        }

        public int getReverbLevel() {
            return reverbLevel;
        }

        public void setReverbLevel(int reverbLevel) {
            this.reverbLevel = reverbLevel;
        }

        public int getEffectLevel() {
            return effectLevel;
        }

        public void setEffectLevel(int effectLevel) {
            this.effectLevel = effectLevel;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            // Lists only some fields; isEmpty, isOpenReverb, reverbLevel, effectLevel and fileName
            // are left out.
            return "Params{" +
                    "filePath='" + filePath + '\'' +
                    ", model=" + model +
                    ", level=" + level +
                    ", effect=" + effect +
                    ", isAgc=" + isAgc +
                    ", params=" + Arrays.toString(params) +
                    ", enableDenoise=" + enableDenoise +
                    ", isSaveFile=" + isSaveFile +
                    '}';
        }
    }

    /**
     * Called from the worker thread, with onStopPlay also called from stopPlayAudio's caller. A
     * play run sends onStartPlay, then onProgressFinish, onStartPlayCountdown and onStopPlay. A
     * save run sends onStartEmpty, onEmptyProgress and onFinishEmpty for the silence pass and
     * onStartSave, onSaveProgress and onSaveSuccess for processing, each set only when its stage
     * runs.
     */
    public interface DenoisePlayBack{
        void onStartSave(int len,int model, int channelCount);
        void onSaveProgress(int index, int model);
        void onSaveSuccess(String file);
        void onStartEmpty(int allLen);
        void onEmptyProgress(int index);
        void onFinishEmpty();
        void onStopPlay();
        void onStartPlay();
        void onProgressFinish();
        /**
         * totalProgress is the playback length in whole seconds. isFull is false only when the
         * unprocessed file is played, since that path's condition makes the ternary pick false.
         */
        void onStartPlayCountdown(int totalProgress, boolean isFull);
    }

    private void startSaveTime(){
        startTime = System.currentTimeMillis();
    }

    /**
     * Elapsed ms since startSaveTime, divided by channelCount. Only values above 1000 are kept, as
     * a string in CacheUtils under denoise_time, so a fast frame leaves the last slow figure in
     * place.
     */
    private void endSaveTime(){
        long time = (System.currentTimeMillis()-startTime)/channelCount;
        if(time>1000){
            denoiseTime = ""+time;
            CacheUtils.getInstance().put("denoise_time",denoiseTime);
            L.i("zgy", "处理耗时："+denoiseTime);
        }
    }
}
