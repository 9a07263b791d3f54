/*
 * Records 16 kHz 16-bit stereo PCM through one shared AudioRecorder, and alongside it produces a
 * processed copy and a live waveform. A recording thread started by startRecord reads samples in
 * writeDataToFile and writes each pause-delimited segment to its own raw file. It also queues
 * every chunk in originalAudio and posts canvasRunnable to draw a thinned-out waveform on the
 * SurfaceView. A second thread in denoiseDataToFile takes chunks from the head of that queue, runs
 * native denoise, AGC and an optional silence gate, and writes PCM plus MP3 output. The volatile
 * status drives both loops, and createDefaultAudio must run before startRecord; stop merges the
 * raw segments into a WAV, while the processing thread converts its own PCM to WAV and then calls
 * release.
 */
package com.talralor.audiouapp.model.record;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.geek.thread.GeekThreadManager;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.geek.thread.task.GeekRunnable;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.denoise.WavUtils;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.utils.Util;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;
import com.talralor.library.utils.AdaptScreenUtils;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.sun.jna.Pointer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 使用AudioRecord进行录音
 */

public class AudioRecorder {

    //音频获取源
    private static final int AUDIO_MIC = MediaRecorder.AudioSource.MIC;
    /**
     * Used instead of MIC when createDefaultAudio is called with source set to true.
     */
    private static final int AUDIO_COMMUNICATION = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    //采样率
    private static final int AUDIO_SAMPLE_RATE = 16000;
    //声道 (MONO域单声道,STEREO域立体声)
    private static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * Must agree with the stereo AUDIO_CHANNEL: it scales perReadCount, decides whether a second
     * native handle is opened for each stage, and fills the WAV header's channel count.
     */
    private static int channelCount = 2;
    //编码以支持一些旧的和现代的设备
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;//量化位数，
    //缓存区的大小
    private int bufferSizeInBytes = 0;

    /**
     * Set by the processing thread on each silent frame; cleared by the recording thread once it
     * has recoloured the recent waveform bars after speech resumes.
     */
    private boolean isFirst;
    /**
     * Native denoise handle for the left channel, or the only channel in mono. It is opened only
     * when mode is above zero and not MODE_CUSTOM, and it is closed in release.
     */
    private Pointer pointer;
    /**
     * Right-channel counterpart of pointer, opened only when channelCount is 2, so each channel
     * keeps its own native state.
     */
    private Pointer pointer2;
    /**
     * Silence-detection handle, opened only when the RNN setting is 1; Denoise.isEmptyAudio uses
     * it on 960-byte frames.
     */
    private Pointer emptyPointer;
    /**
     * AGC handle applied to every processed chunk, whatever the denoise mode.
     */
    private Pointer agcPointer;
    private Pointer agcPointer2;
    /**
     * MP3 encoder handle, opened once and reused by later sessions, because release does not close
     * it.
     */
    private Pointer mp3Pointer;
    /**
     * Latest silence-gate verdict, true for a speech frame. The recording thread appends it to
     * outBuf so that bars drawn during speech are red.
     */
    private boolean isRnn;


    /**
     * Written from the caller's thread, the recording thread and the processing thread, and polled
     * by both loops, so it is volatile.
     */
    private volatile Status status = Status.STATUS_NO_READY;
    /**
     * Base name carrying an _origin suffix. Segment names and the merged WAV name come from it,
     * and so do the processed output names once the suffix is removed.
     */
    private String fileName;
    /**
     * Raw segment names, one per start or resume. saveRecordFile consumes them, or canel deletes
     * the files.
     */
    private List<String> fileNameList = new ArrayList<>();
    /**
     * Processed PCM and MP3 names, kept so canel can delete those files.
     */
    private List<String> denoiseFileNameList = new ArrayList<>();
    /**
     * Shared instance returned by getInstance.
     */
    private static AudioRecorder audioRecorder;
    private AudioRecord audioRecord;
    private RecordStatusListener recordStatusListener;
    private RecordFinishListener recordFinishListener;
    private RecordStreamListener recordStreamListener;
    /**
     * Every rateX-th sample kept for the waveform. The recording thread and canvasRunnable share
     * it under its own monitor.
     */
    private ArrayList<Short> inBuf = new ArrayList<>();
    /**
     * One speech flag per inBuf entry, kept only when the RNN setting is 1. It is trimmed together
     * with inBuf so that index i refers to the same bar.
     */
    private ArrayList<Boolean> outBuf = new ArrayList<>();
    private String filePath = null;
    private String denoiseFilePath = null;

    /**
     * Read by both threads and by SimpleDraw for the denoise mode and the RNN flag.
     */
    private SettingTable settingTable;
    /**
     * When true, raw segments are written and merged into a WAV on stop. The processing queue is
     * also fed only inside that write path, because fos stays null otherwise.
     */
    private boolean isSaveOriginal = true;
    /**
     * Keeps one of every 100 interleaved samples, so one second of stereo audio (32000 shorts)
     * yields about 320 waveform points.
     */
    private int rateX = 100;
    /**
     * Minimum number of milliseconds between two redraws in canvasRunnable.
     */
    private int draw_time = 5;
    private int marginRight = 0;
    private int marginLeft = 0;
    /**
     * Horizontal pixels per waveform point; SimpleDraw recomputes it from the view width on every
     * draw.
     */
    private float divider = 0.2f;
    /**
     * Amplitude divisor for vertical scaling, recomputed on each draw.
     */
    public int rateY = 1;
    /**
     * Surface passed to startRecord. It must be a WaveSurfaceView, because startRecord casts it.
     */
    private SurfaceView sfv;
    private Paint circlePaint;
    private Paint center;
    private Paint paintLine;
    private Paint mBluePaint;
    private Paint mRedPaint;
    /**
     * Vertical margin taken from the view; bars are clamped to line_off / 2 from the top and the
     * bottom.
     */
    private int line_off;
    /**
     * Rebuilt for every bar because each gradient spans that bar's own y range.
     */
    private Shader mBlueShader;
    private Shader mRedShader;

    /**
     * Seven colour stops per gradient, matched one to one with mPositions. Both palettes are
     * symmetric, so each bar is darkest at its ends and lightest at position 0.5.
     */
    private int[] mBlueColors = new int[]{Color.rgb(67, 84, 126),
            Color.rgb(52, 100, 169),
            Color.rgb(157, 186, 223), Color.rgb(214, 226, 241), Color.rgb(157, 186, 223),
            Color.rgb(52, 100, 169),
            Color.rgb(67, 84, 126)};
    private float[] mPositions = new float[]{0f, 0.2f, 0.4f, 0.5f, 0.6f, 0.8f, 1.0f};
    private int[] mRedColors = new int[]{
            Color.rgb(106, 52, 66),
            Color.rgb(164, 31, 37),
            Color.rgb(246, 120, 118), Color.rgb(248, 148, 146),
            Color.rgb(246, 120, 118),
            Color.rgb(164, 31, 37),
            Color.rgb(106, 52, 66)
    };


    /**
     * Time in milliseconds of the last completed draw, used to throttle redraws.
     */
    private long c_time;
    /**
     * Denoise mode read from settings; values above zero other than MODE_CUSTOM enable native
     * denoising.
     */
    private int mode;
    /**
     * Byte length of each denoise block; it is always a multiple of channelCount.
     */
    private int perReadCount;


    /**
     * Queue of raw chunks passed from the recording thread to the processing thread. The head is
     * removed only after it has been processed and written.
     */
    private List<byte[]> originalAudio;


    /**
     * Paints are built once here, and the instance keeps them for every session.
     */
    private AudioRecorder() {
        initPaint();
    }


    /**
     * Created lazily on the first call and returned unchanged after that.
     */
    public static AudioRecorder getInstance() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        return audioRecorder;
    }

    public Status getStatus() {
        return status;
    }

    public void setRecordStatusListener(RecordStatusListener recordStatusListener) {
        this.recordStatusListener = recordStatusListener;
    }

    /**
     * 创建默认的录音对象
     *
     * @param fileName 文件名
     * @param source   是否使用通话音源
     */
    public void createDefaultAudio(String fileName, boolean source, SettingTable settingTable) {

        // Stored for later reads by both threads and by SimpleDraw.
        this.settingTable = settingTable;


        //获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL, AUDIO_ENCODING);
        L.i("zgy", "bufferSizeInBytes:" + bufferSizeInBytes);

        // The buffer given here is the minimum for 16 kHz stereo 16-bit audio. writeDataToFile
        // reads up to that many shorts per call, which is twice as many bytes.
        audioRecord = new AudioRecord(source ? AUDIO_COMMUNICATION : AUDIO_MIC,
                AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                AUDIO_ENCODING, bufferSizeInBytes);
        // The suffix keeps raw names apart from the processed names that denoiseDataToFile derives
        // by removing it.
        this.fileName = fileName + "_origin";
        // READY marks a fresh session; startRecord uses it to tell a first start from a resume.
        status = Status.STATUS_READY;

        mode = settingTable.getDenoise();
        if (mode > 0 && mode != Denoise.MODE_CUSTOM) {
            // Block sizes in bytes scale with channelCount. With 2 channels the default is 1920,
            // AINS and CNS give 512, and DSP gives 1280; each channel's share handed to the native
            // call is half of that.
            perReadCount = channelCount * 960;
            if (mode == Denoise.MODE_AINS) {
                perReadCount = channelCount * 256;
            } else {
                switch (mode) {
                    case Denoise.MODE_CNS:
                        perReadCount = channelCount * 256;
                        break;
                    case Denoise.MODE_DSP:
                        perReadCount = channelCount * 640;
                        break;
                }
            }
            pointer = Denoise.open(AUDIO_SAMPLE_RATE, mode);
            if (channelCount == 2) {
                pointer2 = Denoise.open(AUDIO_SAMPLE_RATE, mode);
            }
            // Only CNS and DSP receive a level, 10, on each channel's handle.
            if (mode == Denoise.MODE_CNS || mode == Denoise.MODE_DSP) {
                Denoise.setLevel(pointer, 10, mode);
                if (channelCount == 2) {
                    Denoise.setLevel(pointer2, 10, mode);
                }
            }
        }
        // The silence gate is opened only when the setting is 1, matching the check in
        // denoiseDataToFile.
        if (settingTable.getIsRnn() == 1) {
            emptyPointer = Denoise.open(AUDIO_SAMPLE_RATE, Denoise.MODE_RNN);
        }

        // AGC handles open in every mode, including MODE_CUSTOM, because AGC runs on every
        // processed chunk.
        agcPointer = Denoise.open(AUDIO_SAMPLE_RATE, Denoise.MODE_AGC);
        if (channelCount == 2) {
            agcPointer2 = Denoise.open(AUDIO_SAMPLE_RATE, Denoise.MODE_AGC);
        }
        // Opened only on the first session; later sessions reuse the existing encoder.
        if (mp3Pointer == null) {
            mp3Pointer = Denoise.open(AUDIO_SAMPLE_RATE, Denoise.MODE_MP3);
        }
        // isDenoise() always returns true, so each call replaces the queue with an empty one. The
        // recording thread adds to it while the denoise thread reads and removes its head.
        if (isDenoise()) {
            originalAudio = Collections.synchronizedList(new ArrayList<byte[]>());
        }

    }

    /**
     * 开始录音
     */
    public void startRecord(final SurfaceView sfv, final RecordStreamListener listener) {
        // Refuses to start before createDefaultAudio, or after canel has cleared fileName, and
        // ignores a second start while already recording.
        if (status == Status.STATUS_NO_READY || TextUtils.isEmpty(fileName)) {
            UIUtils.showToastLong("录音尚未初始化,请检查是否禁止了录音权限");
            return;
        }
        if (status == Status.STATUS_START) {
            UIUtils.showToastLong("正在录音");
            return;
        }
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        this.sfv = sfv;
        // The vertical margin is read once per start from the WaveSurfaceView.
        line_off = ((WaveSurfaceView) sfv).getLine_off();
        // Captured before the recording thread runs, because writeDataToFile sets START on that
        // thread.
        final boolean first = status == Status.STATUS_READY;
        GeekThreadManager.getInstance().execute(new GeekRunnable(ThreadPriority.BACKGROUND) {
            @Override
            public void run() {
                try {
                    // Called on every start and resume, because pause and stop call
                    // audioRecord.stop(). A failure such as a denied permission lands in the catch
                    // and shows a toast.
                    audioRecord.startRecording();
                    writeDataToFile(listener);
                } catch (Exception e) {
                    UIUtils.showToastLong("请检查是否禁止了录音权限");
                }
            }
        }, ThreadType.NORMAL_THREAD);
        // The denoise consumer is started only when the status was READY before the recording
        // thread set START, that is on the first start. On resume from a pause the status is
        // PAUSE, and the thread already running keeps draining originalAudio.
        if (isDenoise()) {
            if (!first) {
                return;
            }
            GeekThreadManager.getInstance().execute(new GeekRunnable(ThreadPriority.BACKGROUND) {
                @Override
                public void run() {
                    denoiseDataToFile();
                }
            }, ThreadType.NORMAL_THREAD);
        }

    }
    public boolean isDenoise() {
        return true;
    }

    /**
     * 停止录音
     */
    public void stopRecord(RecordFinishListener recordFinishListener) {
        // Stored before the state check so the processing thread can report the processed file
        // through this listener later.
        this.recordFinishListener = recordFinishListener;
        Log.d("AudioRecorder", "===stopRecord===");
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            UIUtils.showToastLong("录音尚未开始");
            return;
        }
        // STOP ends the recording loop; the processing loop finishes once originalAudio has been
        // drained.
        status = Status.STATUS_STOP;
        audioRecord.stop();
        if (recordStatusListener != null) {
            recordStatusListener.onStatus(status);
        }
        // Merges the raw segments on the caller's thread while the processing thread may still be
        // draining its queue.
        if (isSaveOriginal) {
            saveRecordFile();
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===");
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            UIUtils.showToastLong("录音尚未开始");
            return;
        }
        // PAUSE ends the recording loop and closes the current segment file. The processing thread
        // keeps running and waits for new chunks.
        status = Status.STATUS_PAUSE;
        audioRecord.stop();
        if (recordStatusListener != null) {
            recordStatusListener.onStatus(status);
        }
    }

    /**
     * Cancels the session: deletes every raw segment and processed file recorded so far, clears
     * the names and releases everything. The processing thread then sees CANCEL or NO_READY and
     * exits without saving.
     */
    public void canel() {
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            UIUtils.showToastLong("录音尚未开始");
            return;
        }

        status = Status.STATUS_CANCEL;
        audioRecord.stop();
        if (recordStatusListener != null) {
            recordStatusListener.onStatus(status);
        }
        if (fileNameList.size() > 0) {
            for (String name : fileNameList) {
                String pcmFileAbsolutePath = FileUtils.getPcmFileAbsolutePath(name);
                File file = new File(pcmFileAbsolutePath);
                file.delete();
            }
        }
        if (denoiseFileNameList.size() > 0) {
            for (String name : denoiseFileNameList) {
                // MP3 names are stored as bare file names, so they are resolved under
                // FileUtils.getRootPath() instead of through the PCM path helper.
                String pcmFileAbsolutePath = name.endsWith(".mp3") ? FileUtils.getRootPath() + File.separator + name : FileUtils.getPcmFileAbsolutePath(name);
                File file = new File(pcmFileAbsolutePath);
                file.delete();
            }
        }
        fileNameList.clear();
        // A null fileName makes startRecord refuse until createDefaultAudio runs again.
        fileName = null;
        denoiseFileNameList.clear();
        release();
    }

    /**
     * 保存录音文件
     */
    public void saveRecordFile() {
        Log.d("AudioRecorder", "===saveRecordFile===");
        try {
            if (fileNameList.size() > 0) {
                // Absolute paths are collected before the name list is cleared, so the merge still
                // gets every segment.
                List<String> FilesName = new ArrayList<>();
                for (String name : fileNameList) {
                    String pcmFileAbsolutePath = FileUtils.getPcmFileAbsolutePath(name);
                    FilesName.add(pcmFileAbsolutePath);
                }
                fileNameList.clear();
                // mergePCMFilesToWAVFile joins the raw segments into one WAV, reports it through
                // onRecordFileSuccess and deletes the segments.
                mergePCMFilesToWAVFile(FilesName);
            }
        } catch (IllegalStateException e) {
            UIUtils.showToastLong("保存失败：" + e.getMessage());
        }

    }

    /**
     * 释放资源
     */
    public void release() {
        // Frees the AudioRecord and each native handle except mp3Pointer, and resets to NO_READY.
        // canel calls it, and so does saveDenoiseFile on the processing thread after a normal
        // stop.
        Log.d("AudioRecorder", "===release===");
        //释放资源
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // NO_READY also tells a running processing loop to exit.
        status = Status.STATUS_NO_READY;
        inBuf.clear();
        outBuf.clear();
        if (pointer != null) {
            Denoise.close(pointer, mode);
            pointer = null;
        }
        if (pointer2 != null) {
            Denoise.close(pointer2, mode);
            pointer2 = null;
        }
        if (emptyPointer != null) {
            Denoise.close(emptyPointer, Denoise.MODE_RNN);
            emptyPointer = null;
        }

        if (agcPointer != null) {
            Denoise.close(agcPointer, Denoise.MODE_AGC);
            agcPointer = null;
        }
        if (agcPointer2 != null) {
            Denoise.close(agcPointer2, Denoise.MODE_AGC);
            agcPointer2 = null;
        }


    }


    /**
     * 将音频信息写入文件
     */
    private void writeDataToFile(RecordStreamListener listener) {
        // Kept for byteOutToFile, which hands encoded bytes to this listener from the processing
        // thread.
        recordStreamListener = listener;
        short[] audiodata = null;
        FileOutputStream fos = null;
        int readsize;
        if (isSaveOriginal) {
            // The first segment is named fileName plus _temp. A resume, seen here as PAUSE,
            // appends the current segment count, so after one pause the second segment ends in
            // _temp1.
            String fileName = this.fileName + "_temp";
            if (status == Status.STATUS_PAUSE) {
                fileName = fileName + fileNameList.size();
            }
            fileNameList.add(fileName);
            File file = new File(FileUtils.getPcmFileAbsolutePath(fileName));
            // A leftover file with the same name is replaced, not appended to.
            if (file.exists()) {
                file.delete();
            }
            try {
                fos = new FileOutputStream(file);    //建立一个可存取字节的文件
            } catch (IllegalStateException e) {
                L.e("AudioRecorder", e.getMessage());
            } catch (FileNotFoundException e) {
                L.e("AudioRecorder", e.getMessage());
            }

        }
        // START is set on this thread so the loop below starts running only after the segment file
        // is open.
        status = Status.STATUS_START;
        if (recordStatusListener != null) {
            recordStatusListener.onStatus(status);
        }
        //new一个short数组用来存采样数据，大小为缓冲区大小
        short[] buffers = new short[bufferSizeInBytes];
        while (status == Status.STATUS_START) {
            audiodata = buffers;
            readsize = audioRecord.read(audiodata, 0, audiodata.length);

            // Keeps samples 0, 100, 200 and so on from each read. With the RNN setting on, it also
            // appends one speech flag per kept sample, so outBuf grows in step with inBuf.
            synchronized (inBuf) {
                for (int i = 0; i < readsize; i += rateX) {
                    inBuf.add(buffers[i]);
                    if (settingTable.getIsRnn() == 1) {
                        // On the first kept sample after the processing thread reports speech
                        // following silence, entries whose index is above outBuf.size() - 50 (the
                        // last 49) turn red. The bar colour therefore starts slightly before the
                        // detected speech.
                        if (isRnn && isFirst) {
                            for (int j = 0; j < outBuf.size(); j++) {
                                if (j > outBuf.size() - 50) {
                                    outBuf.set(j, true);
                                }
                            }
                            isFirst = false;
                        }

                        outBuf.add(isRnn);
                    }

                }
            }
            // Redraw requests go to the handler's thread; canvasRunnable throttles them.
            mHandler.post(canvasRunnable);
            // Bytes are produced only when read did not return ERROR_INVALID_OPERATION and the
            // segment file is open.
            if (AudioRecord.ERROR_INVALID_OPERATION != readsize && fos != null) {
                try {
                    // Each short becomes two little-endian bytes through getBytes, so 480 samples
                    // give 960 bytes.
                    byte[] bits = new byte[readsize * 2];
                    for (int i = 0; i < readsize; i++) {
                        byte[] bytes = getBytes(buffers[i]);
                        bits[2 * i] = bytes[0];
                        bits[2 * i + 1] = bytes[1];
                    }
                    if (fos != null) {
                        fos.write(bits);
                        fos.flush();
                    }
                    if (isDenoise()) {
                        // The same array is queued for the processing thread. A new array is
                        // allocated on each pass, so later reads do not overwrite queued data.
                        originalAudio.add(bits);
                    }


                } catch (IOException e) {
                    L.e("AudioRecorder", e.getMessage());
                }
            }
        }
        // Reached when pause, stop or cancel changes status; the segment is closed so the merge
        // can read it whole.
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                L.e("AudioRecorder", e.getMessage());
            }
        }

    }


    /**
     * 对pcm文件降噪处理
     */

    private void denoiseDataToFile() {
        // Processed output drops the _origin suffix, so its PCM, WAV and MP3 names differ from the
        // raw files.
        String pcmName = fileName.replace("_origin", "");
        File filePcm = new File(FileUtils.getPcmFileAbsolutePath(pcmName));
        denoiseFileNameList.add(pcmName);
        FileOutputStream fosPcm = null;
        try {
            fosPcm = new FileOutputStream(filePcm);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File fileMp3 = new File(FileUtils.getMp3FileAbsolutePath(pcmName));
        FileOutputStream fosMp3 = null;
        // MODE_CUSTOM writes no MP3 file, which leaves fosMp3 null.
        if (mode != Denoise.MODE_CUSTOM) {
            denoiseFileNameList.add(fileMp3.getName());
            try {
                fosMp3 = new FileOutputStream(fileMp3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Silence-gate state kept across chunks. abandonCount and abandonBytes hold silent frames
        // since the last 50-frame rollover, abandonBytesHea holds the most recent full block of
        // 50, saveCount counts silent frames still to keep after speech, and leftoverData holds
        // the tail shorter than one 960-byte frame.
        int abandonCount = 0;
        byte[] abandonBytes = new byte[0];
        byte[] abandonBytesHea = new byte[0];
        int saveCount = 0;
        byte[] leftoverData = new byte[0];
        // Polls without sleeping. An empty queue makes get(0) throw, which is caught and retried,
        // so this thread spins while recording is paused or between reads.
        while (true) {
            byte[] bytes = null;
            if (originalAudio != null) {
                // canel releases at once, so a cancel may be seen as NO_READY.
                if (status == Status.STATUS_CANCEL || status == Status.STATUS_NO_READY) {
                    L.i("zgy", "取消录音！");
                    try {
                        if (fosPcm != null) {
                            fosPcm.close();
                        }
                        if (fosMp3 != null) {
                            fosMp3.close();
                        }
                    } catch (IOException e) {
                    }
                    break;
                } else if (status == Status.STATUS_STOP && originalAudio.size() == 0) {
                    L.i("zgy", "停止录音，保存文件！");
                    saveDenoiseFile(pcmName, fileMp3.getAbsolutePath(), filePcm.getAbsolutePath());
                    if (fosPcm != null) {
                        try {
                            fosPcm.flush();
                            fosPcm.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fosMp3 != null) {
                        try {
                            fosMp3.close();
                        } catch (IOException e) {
                        }
                    }
                    break;
                }
                try {
                    // The head is read but not removed until processing succeeds, so a failure
                    // anywhere below retries the same chunk.
                    bytes = originalAudio.get(0);
                    if (bytes == null) {
                        continue;
                    }
                } catch (Exception e) {
                    L.i("zgy", "bytes is null！");
                    continue;
                }
                //降噪
                if (mode > 0 && mode != Denoise.MODE_CUSTOM) {
                    try {
                        byte[] denoise = new byte[0];
                        // Zero-pads to a whole number of blocks and trims the same count
                        // afterwards. With perReadCount 1280, a 3000-byte chunk gets 840 zeros,
                        // runs as 3 blocks and is cut back to 3000 bytes, provided each block
                        // returns its input length.
                        int remain = bytes.length % perReadCount;
                        remain = remain > 0 ? perReadCount - remain : 0;
                        if (remain > 0) {
                            byte[] bytes1 = new byte[remain];
                            bytes = Util.byteMerger(bytes, bytes1);
                        }
                        int g = bytes.length / perReadCount;
                        L.i("zgy", "开始降噪处理：" + g);
                        byte[] missBytes = new byte[perReadCount];
                        for (int i = 0; i < g; i++) {
                            System.arraycopy(bytes, i * perReadCount, missBytes, 0, perReadCount);
                            // Stereo blocks are split so each channel passes through its own
                            // handle, then re-interleaved.
                            if (channelCount == 2) {
                                //分离左右声道
                                byte[][] splitPcm = WavUtils.splitStereoPcm(missBytes);
                                //1.1变数组类型
                                byte[] leftPcm = splitPcm[0];
                                byte[] rightPcm = splitPcm[1];
                                //1.2左右声道分别降噪处理
                                byte[] leftData = Denoise.process(pointer, leftPcm, mode);
                                byte[] rightData = Denoise.process(pointer2, rightPcm, mode);
                                //合并左右声道
                                missBytes = WavUtils.resetStereoPcm(leftData, rightData);
                            } else {
                                missBytes = Denoise.process(pointer, missBytes, mode);
                            }
                            L.i("zgy", "降噪处理：" + missBytes.length);
                            denoise = Util.byteMerger(denoise, missBytes);
                        }
                        L.i("zgy", "降噪处理完成：");
                        if (remain > 0) {
                            byte[] bytes2 = new byte[denoise.length - remain];
                            System.arraycopy(denoise, 0, bytes2, 0, bytes2.length);
                            bytes = bytes2;
                        } else {
                            bytes = denoise;
                        }
                    } catch (Exception e) {
                        //处理失败，下次重新处理这段数据
                        continue;
                    }
                }
                //agc处理
                if (bytes != null) {
                    try {
                        // AGC runs on the interleaved data in 640-byte frames with agcPointer. A
                        // 3000-byte chunk is padded by 200 to 3200, processed as 5 frames, then
                        // trimmed back to 3000.
                        byte[] generate = new byte[0];
                        byte[] buffer = new byte[640];
                        int preProcess = bytes.length % 640;
                        preProcess = preProcess > 0 ? 640 - preProcess : 0;
                        if (preProcess > 0) {
                            byte[] preFill = new byte[preProcess];
                            bytes = Util.byteMerger(bytes, preFill);
                        }
                        int g = bytes.length / 640;
                        if (g > 0) {
                            L.i("zgy", "开始agc处理");
                            for (int i = 0; i < g; i++) {
                                System.arraycopy(bytes, i * 640, buffer, 0, 640);
                                byte[] gen = Denoise.agc(agcPointer, buffer);
                                generate = Util.byteMerger(generate, gen);
                            }
                        }
                        if (preProcess > 0) {
                            int i = generate.length - preProcess;
                            byte[] lastBytes = new byte[i];
                            System.arraycopy(generate, 0, lastBytes, 0, i);
                            generate = lastBytes;
                        }
                        bytes = generate;
                    } catch (Exception e) {
                        continue;
                    }
                    L.i("zgy", "录音长度：" + bytes.length);

                    if (settingTable.getIsRnn() == 1) {
                        if (bytes == null) {
                            continue;
                        }
                        //补偿上次录音的区域
                        if (leftoverData != null && leftoverData.length > 0) {
                            bytes = Util.byteMerger(leftoverData, bytes);
                            L.i("zqy_zqy", "补偿：" + leftoverData.length);
                            leftoverData = null;
                        }
                        //判断下能不能整除，有余数保存下来下次一起查询
                        int remainingSize = bytes.length % 960;//获取余数
                        if (remainingSize > 0) {
                            leftoverData = new byte[remainingSize];
                            System.arraycopy(bytes, bytes.length - remainingSize, leftoverData, 0, remainingSize);
                            L.i("zqy_zqy", "剩余：" + remainingSize);
                        }
                        int processCount = bytes.length / 960;
                        L.i("zqy_zqy", "处理长度：" + bytes.length);
                        L.i("zqy_zqy", "处理次数：" + processCount);

                        // Each 960-byte frame holds 240 stereo 16-bit sample pairs, which is 15 ms
                        // at 16 kHz.
                        byte[] byteses = new byte[960];
                        for (int i1 = 0; i1 < processCount; i1++) {
                            System.arraycopy(bytes, i1 * 960, byteses, 0, 960);
                            L.i("zqy_zqy", "处理数据：" + byteses.length);
                            // A silent frame is written only while saveCount is above zero, which
                            // keeps 25 frames of trailing audio after speech. Otherwise the frame
                            // is buffered; every 50 buffered frames replace abandonBytesHea and
                            // restart the count.
                            if (Denoise.isEmptyAudio(emptyPointer, byteses)) {
                                if (saveCount > 0) {
                                    //保存音频
                                    byteOutToFile(fosPcm, fosMp3, byteses);
                                    saveCount--;
                                } else {
                                    //丢弃
                                    abandonCount++;
                                    abandonBytes = Util.byteMerger(abandonBytes, byteses);
                                    if (abandonCount == 50) {
                                        abandonBytesHea = new byte[0];
                                        abandonBytesHea = Util.byteMerger(abandonBytesHea, abandonBytes);
                                        abandonBytes = new byte[0];
                                        L.i("zgy", "过滤空白音============");
                                        abandonCount = 0;
                                    }
                                }
                                // These flags feed outBuf on the recording thread so the waveform
                                // colours silence and speech differently.
                                isRnn = false;
                                isFirst = true;
                            } else {
                                isRnn = true;
                                L.i("zgy", "保存数据============");
                                // Parsed as (abandonCount > 0 && abandonBytes.length > 0) ||
                                // abandonBytesHea.length > 0. Buffered silence is written ahead of
                                // the speech frame. With fewer than 25 frames since the last
                                // rollover, the previous 50-frame block is prepended too: 60
                                // silent frames write all 60, while 80 write only the last 30.
                                if (abandonCount > 0 && abandonBytes.length > 0 || abandonBytesHea.length > 0) {
                                    if (abandonCount < 25) {
                                        abandonBytes = Util.byteMerger(abandonBytesHea, abandonBytes);
                                    }
                                    byte[] bytes1 = Util.byteMerger(abandonBytes, byteses);
                                    abandonBytes = new byte[0];
                                    abandonBytesHea = new byte[0];
                                    byteOutToFile(fosPcm, fosMp3, bytes1);
                                    // Every speech frame resets the trailing allowance to 25
                                    // frames.
                                    saveCount = 25;
                                    abandonCount = 0;
                                } else {
                                    byteOutToFile(fosPcm, fosMp3, byteses);
                                    saveCount = 25;

                                }

                            }
                        }
                    } else {
                        // Without the silence gate, the whole processed chunk is written as is.
                        byteOutToFile(fosPcm, fosMp3, bytes);
                    }

                    try {
                        // Removed only now, after its output has been written.
                        originalAudio.remove(0);
                    } catch (Exception e) {
                        //越界
                    }
                }
            }

        }
    }

    /**
     * Writes processed PCM, feeds the same bytes to the MP3 encoder, and writes encoded output
     * only when an MP3 file exists. It then hands the encoded bytes to the stream listener; any
     * exception is printed and these bytes are dropped.
     */
    private void byteOutToFile(FileOutputStream fosPcm, FileOutputStream fosMp3, byte[] deno) {
        try {
            fosPcm.write(deno);
            fosPcm.flush();
            //mp3编码转换
            final byte[] bytes = Denoise.process(mp3Pointer, deno, Denoise.MODE_MP3);
            if (mode != Denoise.MODE_CUSTOM) {
                if (bytes.length > 0) {//mp3编码有可能空数组
                    fosMp3.write(bytes);
                    fosMp3.flush();
                }
            }
            recordStreamListener.recordOfByte(bytes, 0, bytes.length);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并临时pcm文件为wav文件 (fileName + ".wav", reported through onRecordFileSuccess)，删除临时pcm文件
     *
     * @param filePath
     */
    public void mergePCMFilesToWAVFile(final List<String> filePath) {
        // Concatenates the segments in list order into one raw file under fileName, which keeps
        // its _origin suffix.
        String pcmPath = FileUtils.getPcmFileAbsolutePath(fileName);
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(pcmPath));
            byte[] buffer = new byte[4096];
            for (String file : filePath) {
                InputStream is = new BufferedInputStream(new FileInputStream(file));
                int readCount;
                while ((readCount = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readCount);
                }
                is.close();
            }
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String wavPath = FileUtils.getWavFileAbsolutePath(fileName);
        // The listener is called only when the WAV was written; with deletePcmFile true, the
        // merged raw file is removed.
        if (makePCMFileToWAVFile(pcmPath, wavPath, true) && recordFinishListener != null) {
            recordFinishListener.onRecordFileSuccess(wavPath);
        }

        // Segments are deleted whether or not the WAV conversion succeeded.
        for (String file : filePath) {
            try {
                File f = new File(file);
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 将pcm文件加上头信息转化为wav文件
     *
     * @param pcmPath            源文件路径
     * @param wavPath            输出文件路径
     * @param deletePcmFile      是否删除源文件
     * @return 是否成功
     */
    public static boolean makePCMFileToWAVFile(String pcmPath, String wavPath,
                                               boolean deletePcmFile) {

        // 原始文件
        File rawFile = new File(pcmPath);
        // A missing source returns false without touching wavPath.
        if (!rawFile.exists()) {
            return false;
        }
        //文件长度
        int size = (int) rawFile.length();
        // 填入参数，比特率等等。这里用的是16位 16000 hz
        WaveHeader header = new WaveHeader();
        // 长度字段 = 内容的大小（TOTALSIZE) +头部字段的大小(不包括前两个字段） = 36 + pcm文件大小
        header.fileLength = size + 44 - 8;
        // For 5 s of 16 kHz stereo 16-bit audio the PCM is 320000 bytes. That gives fileLength
        // 320036, BlockAlign 2 * 16 / 8 = 4 and AvgBytesPerSec 64000.
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = (short) channelCount;
        // Format tag 1 marks uncompressed PCM in the WAV format.
        header.FormatTag = 0x0001;
        header.SamplesPerSec = AUDIO_SAMPLE_RATE;
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = size;

        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.e("PcmToWav", e1.getMessage());
            return false;
        }

        // A header of any other length aborts before any output file is created.
        if (h.length != 44) { // WAV标准，头部应该是44字节
            return false;
        }
        File newFile = new File(wavPath);
        if (newFile.exists()) {
            newFile.delete();
        }
        // WAV文件头写入
        try {
            // 先将字节流写入 BufferedOutputStream 中，不是直接写入硬盘
            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    wavPath));
            os.write(h, 0, h.length);
            // 再将文件读进来。
            byte[] buffer = new byte[4096];

            InputStream is = new BufferedInputStream(new FileInputStream(
                    pcmPath));
            int readCount = is.read(buffer);
            while (readCount != -1) {
                os.write(buffer, 0, readCount);
                readCount = is.read(buffer);
            }

            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        } catch (IOException ioe) {
            Log.e("PcmToWav", ioe.getMessage());
            return false;
        }
        // The source is deleted only after the copy has been closed successfully.
        if (deletePcmFile) { // 删除临时文件
            rawFile.delete();
        }
        Log.i("PcmToWav", "makePCMFileToWAVFile  success!" + new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date()));
        return true;
    }

    /**
     * Runs on the processing thread once stop has drained the queue. It converts the processed PCM
     * to a WAV and deletes the PCM, then reports the WAV path, MP3 path and mode whether or not
     * conversion succeeded. Finally it releases the recorder, which ends the session.
     */
    private void saveDenoiseFile(String fileName, String fileMp3, String filePcm) {

        if (isDenoise()) {
            String name = FileUtils.getWavFileAbsolutePath(fileName);
            makePCMFileToWAVFile(filePcm, name, true);
            if (recordFinishListener != null) {
                recordFinishListener.onDenoiseFileSuccess(name, fileMp3, mode);
            }
            release();
        }
    }

    /**
     * Stroke widths go through AdaptScreenUtils so lines keep their size across screen densities.
     */
    public void initPaint() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.rgb(250, 86, 86));
        circlePaint.setStrokeWidth(AdaptScreenUtils.pt2Px(2));

        center = new Paint();
        center.setColor(Color.rgb(238, 238, 238));
        center.setStrokeWidth(AdaptScreenUtils.pt2Px(2));
        center.setAntiAlias(true); //设置画笔的锯齿效果
        center.setFilterBitmap(true);
        center.setStyle(Paint.Style.FILL);

        paintLine = new Paint();
        paintLine.setColor(Color.rgb(153, 153, 153));

        mBluePaint = new Paint();
        mBluePaint.setStrokeWidth(AdaptScreenUtils.pt2Px(1));
        mBluePaint.setAntiAlias(true); //设置画笔的锯齿效果
        mBluePaint.setFilterBitmap(true);
        mBluePaint.setStyle(Paint.Style.FILL);
        mRedPaint = new Paint();
        mRedPaint.setStrokeWidth(AdaptScreenUtils.pt2Px(1));
        mRedPaint.setAntiAlias(true); //设置画笔的锯齿效果
        mRedPaint.setFilterBitmap(true);
        mRedPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Splits a short into little-endian bytes, low byte first: 0x1234 gives {0x34, 0x12}.
     */
    public byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }


    /**
     * Draws one vertical bar per buffered point on the SurfaceView. Each bar is mirrored around
     * start and coloured by the matching outBuf flag.
     */
    void SimpleDraw(ArrayList<Short> byteBuf, int start) {
        int WidthTime = 20;//时间
        // 16000 / 100 * 20 = 3200 points fill the usable width. At a width of 1080 with no
        // margins, divider is 0.3375 px.
        double drawCount = AUDIO_SAMPLE_RATE / rateX * (double) WidthTime;
        divider = (float) ((sfv.getWidth() - marginRight - marginLeft) / drawCount);
        //能否绘制波形图
        if (status != Status.STATUS_START) {
            return;
        }
        // Scales full-scale amplitude to the drawable height. With height 400 and line_off 40,
        // rateY is 32767 / 360 = 91, and after the subtraction below it is 41.
        rateY = Short.MAX_VALUE / (sfv.getHeight() - line_off);

        for (int j = 0; j < byteBuf.size(); j++) {
            byte buffer1[] = getBytes(byteBuf.get(j));
            short shortV = 0x0;
            shortV |= buffer1[1];
            shortV = (short) (shortV << 8);
            shortV |= buffer1[0] & 0xff;
            byteBuf.set(j, shortV);
        }

        if (rect == null) {
            rect = new Rect(0, 0, sfv.getWidth(), sfv.getHeight());
        }
        Canvas canvas = sfv.getHolder().lockCanvas(rect);//锁定画图区域，如果不使用则全部重画；
        if (canvas == null) {
            return;
        }
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        rateY -= 50;
        for (int i = 0; i < byteBuf.size(); i++) {
            // Integer division by rateY. Because start is half the height, ImgY ends up the same
            // distance on the other side of the centre, so each bar is symmetric.
            float y = byteBuf.get(i) / rateY + start;
            float x = i * divider;
            // Points past the right margin are pinned to it.
            if (sfv.getWidth() - (i - 1) * divider <= marginRight) {
                x = sfv.getWidth() - marginRight; // right align
            }
            float ImgY = sfv.getHeight() - y;


            // Both ends are clamped inside the line_off / 2 band at the top and bottom.
            if (y < line_off / 2) {
                y = line_off / 2;
            }
            if (y > sfv.getHeight() - line_off / 2 - 1) {
                y = sfv.getHeight() - line_off / 2 - 1;
            }
            if (ImgY < line_off / 2) {
                ImgY = line_off / 2;
            }
            if (ImgY > sfv.getHeight() - line_off / 2 - 1) {
                ImgY = sfv.getHeight() - line_off / 2 - 1;
            }

            // With the silence gate on, speech-flagged bars use the red gradient; all others are
            // blue.
            if (settingTable.getIsRnn() == 1) {
                if (outBuf.get(i)) {
                    mRedShader = new LinearGradient(0, y, 0, ImgY, mRedColors, mPositions, Shader.TileMode.CLAMP);
                    mRedPaint.setShader(mRedShader);
                    canvas.drawLine(x, y, x, ImgY, mRedPaint);

                } else {
                    mBlueShader = new LinearGradient(0, y, 0, ImgY, mBlueColors, mPositions, Shader.TileMode.CLAMP);
                    mBluePaint.setShader(mBlueShader);
                    canvas.drawLine(x, y, x, ImgY, mBluePaint);
                }
            } else {
                mBlueShader = new LinearGradient(0, y, 0, ImgY, mBlueColors, mPositions, Shader.TileMode.CLAMP);
                mBluePaint.setShader(mBlueShader);
                canvas.drawLine(x, y, x, ImgY, mBluePaint);
            }
        }

        // The canvas must be posted back even when no bars were drawn, so the surface is unlocked
        // here.
        sfv.getHolder().unlockCanvasAndPost(canvas);//更新屏幕显示内容
        mRedShader = null;
        mBlueShader = null;
    }

    /**
     * Cached on the first draw using the view size at that time.
     */
    Rect rect = null;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * drawing runs on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable canvasRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips redraws requested less than draw_time ms after the previous one.
            if (new Date().getTime() - c_time >= draw_time) {
                ArrayList<Short> tempBuf = new ArrayList<>();
                synchronized (inBuf) {
                    if (inBuf.size() == 0) {
                        return;
                    }
                    // Drops the oldest points and flags together until the buffer fits the width.
                    // That is about 3200 points with zero margins, so the waveform scrolls left.
                    while (inBuf.size() > (sfv.getWidth() - marginRight) / divider) {
                        inBuf.remove(0);
                        if (outBuf.size() > 0) {
                            outBuf.remove(0);
                        }
                    }

                    // A copy is drawn so the recording thread can keep appending while drawing
                    // runs outside the lock.
                    tempBuf = (ArrayList<Short>) (inBuf.clone());
                }
                try {
                    // Bars are centred on half the view height; any drawing exception is
                    // swallowed.
                    SimpleDraw(tempBuf, sfv.getHeight() / 2);
                } catch (Exception e) {
                    //ignore
                }
                c_time = new Date().getTime();
            }
        }
    };
}
