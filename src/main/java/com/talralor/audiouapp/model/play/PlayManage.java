/*
 * One shared wrapper around a single MediaPlayer that plays a path or URL and keeps a bound seek
 * bar in step with it. bindProgressListener must come before initAudio, because initAudio sets the
 * seek bar's maximum to the duration in milliseconds. While playing, a handler message repeats
 * every 100 ms and moves the seek bar and notifies the listener, unless the user is dragging.
 * Letting go of the bar seeks to the chosen point. On completion a finish message is posted that
 * stops the repeats.
 */
package com.talralor.audiouapp.model.play;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatSeekBar;
import android.widget.SeekBar;

import com.talralor.library.utils.L;

import java.io.IOException;

public class PlayManage implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {
    private static PlayManage playManage;
    private MediaPlayer mediaPlayer;
    /**
     * Created on the thread that first calls getInstance and bound to that thread's looper, so
     * that thread must have one; UI updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == play) {
                if (!isChanging) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    L.i("zgy", "播放进度：" + currentPosition);
                    seekBar.setProgress(currentPosition);
                    if (playManageListener != null) {
                        playManageListener.onProgress(currentPosition);
                    }
                }
                // Reschedules itself, so ticks continue until pause, initAudio, destroy or the
                // finish message removes them.
                mHandler.sendEmptyMessageDelayed(play, seekCount);
            } else if (msg.what == playFinish) {
                mHandler.removeMessages(play);
            }

        }
    };

    /**
     * Tick interval in milliseconds.
     */
    private int seekCount = 100;
    /**
     * The values 200 and 300 are only the message codes for this handler.
     */
    private int play = 200;
    private int playFinish = 300;
    private AppCompatSeekBar seekBar;
    private PlayManageListener playManageListener;
    /**
     * True while the user drags the bar, so ticks don't move the thumb out from under their
     * finger.
     */
    private boolean isChanging;

    private PlayManage() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public static PlayManage getInstance() {
        // The lazy creation is not synchronized, so getInstance must be called from one thread.
        if (playManage == null) {
            playManage = new PlayManage();
        }
        return playManage;
    }

    public void initAudio(String url) {
        isChanging = false;
        mHandler.removeMessages(play);
        try {
            // Stop and reset return the player to idle so a new data source can be set; prepare
            // blocks, so the duration is known right after it.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            seekBar.setMax(duration);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void bindProgressListener(AppCompatSeekBar seekBar, PlayManageListener listener) {
        this.seekBar = seekBar;
        this.playManageListener = listener;
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    public void setSeek(int count) {
        mediaPlayer.seekTo(count);
    }

    /**
     * Works as a toggle: it pauses and returns false if playing, and otherwise starts and returns
     * true.
     */
    public boolean play() {
        isChanging = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mHandler.removeMessages(play);
            return false;
        } else {
            mediaPlayer.start();
            // A finish message still pending from the last track would stop this track's ticks.
            mHandler.removeMessages(playFinish);
            mHandler.sendEmptyMessage(play);
            return true;
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mHandler.removeMessages(play);
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlay() {
        if (mediaPlayer == null)
            return false;
        return mediaPlayer.isPlaying();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isChanging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, on release, since onProgressChanged ignores moves made during the drag.
        isChanging = false;
        int progress = seekBar.getProgress();
        setSeek(progress);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The 100 ms delay lets a tick that is already queued still run before the ticks stop.
        mHandler.sendEmptyMessageDelayed(playFinish, 100);
        if (playManageListener != null) playManageListener.onFinish();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false makes MediaPlayer also call onCompletion after an error, which ends the
        // ticks and notifies the listener.
        return false;
    }

    /**
     * Also drops the cached instance, with the seek bar and listener it holds, so the next
     * getInstance makes a new player. Only isPlay checks for the released player.
     */
    public void destroy() {
        playManage = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(play);
            mHandler.removeMessages(playFinish);
        }
    }

    public interface PlayManageListener {
        void onProgress(int duration);

        void onFinish();
    }
}
