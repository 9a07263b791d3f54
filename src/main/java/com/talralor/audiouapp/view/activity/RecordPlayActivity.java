/*
 * Plays back one saved recording, handed in as the serializable "audioInfoTable" extra, with a
 * play/pause button, 15-second skips and a seek bar whose units are milliseconds. initView must
 * run before initListener and initData, since both use the player it creates and initData reads
 * the recording's path. The player is prepared synchronously in initData. Starting playback sets
 * off a one-second tick on mHandler that moves the bar and time label until pause, completion or
 * destroy stops it. A denoise popup hands its parameters to DenoiseManager, whose start and stop
 * callbacks flip the popup's play state on the UI thread.
 */
package com.talralor.audiouapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.denoise.DenoiseManager;
import com.talralor.audiouapp.utils.TimeUtil;
import com.talralor.audiouapp.view.weiget.DenoisePopup;
import com.talralor.library.base.BaseActivity;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import java.io.IOException;

public class RecordPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, DenoiseManager.DenoisePlayBack {

    @BindView(R.id.tvFileName)
    TextView tvFileName;
    @BindView(R.id.tvCurrent)
    TextView tvCurrent;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.btnPlay)
    ImageView btnPlay;
    @BindView(R.id.btnExport)
    TextView btnExport;
    @BindView(R.id.textList)
    RecyclerView textList;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.tvCreateTime)
    TextView tvCreateTime;

    private AudioInfoTable audio;
    private MediaPlayer mediaPlayer;
    private DenoiseManager denoiseManager;
    private DenoisePopup denoisePopup;
    /**
     * True while the user drags the seek bar; the tick then leaves the bar alone so it doesn't
     * jump back under the finger.
     */
    private boolean isChanging;

    /**
     * Built with no looper, so it is tied to the thread that constructs the activity, the main
     * thread, and handleMessage may touch views. What 200 is a progress tick, what 201 ends
     * playback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                if (!isChanging) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    L.i("zgy", "播放进度：" + currentPosition);
                    tvCurrent.setText(TimeUtil.formatPlayTime(currentPosition));
                    seekBar.setProgress(currentPosition);
                }
                // Rescheduled even while dragging, so the loop outlives the drag and resumes
                // updates once isChanging is cleared.
                mHandler.sendEmptyMessageDelayed(200, 1000);
            } else if (msg.what == 201) {
                mHandler.removeMessages(200);
                btnPlay.setImageResource(R.drawable.ic_play);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        // The key must match the one used in start(); the path from this object is read in
        // initData and by the denoise popup.
        audio = (AudioInfoTable) getIntent().getSerializableExtra("audioInfoTable");
        mediaPlayer = new MediaPlayer();
        denoiseManager = new DenoiseManager();
        denoiseManager.setDenoisePlayBack(this);
    }

    @Override
    protected void initListener() {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void initData() {
        try {
            mediaPlayer.setDataSource(audio.getPath());
            // prepare() blocks until the file is ready, so getDuration is valid right after and
            // onPrepared has nothing to do.
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            L.i("zgy", "音频时长(ms):" + duration);
            seekBar.setProgress(0);
            // The bar runs from 0 to the duration in ms, so its progress values are positions the
            // player can seek to directly.
            seekBar.setMax(duration);
            tvCurrent.setText(TimeUtil.formatPlayTime(0));
            tvTotal.setText(TimeUtil.formatPlayTime(duration));
        } catch (IOException e) {
            // A missing or unreadable file can't be played, so the screen says so and closes.
            e.printStackTrace();
            UIUtils.showToastLong(R.string.load_error);
            finish();
        }
    }

    /**
     * 控件点击事件
     */
    @OnClick({R.id.btnExport, R.id.btnPlay, R.id.btnBack, R.id.btnAdvance, R.id.btnDenoise})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btnExport://导出
                break;
            case R.id.btnPlay://播放暂停
                play();
                break;
            case R.id.btnBack://后退15秒
                goSeek15(1);
                break;
            case R.id.btnAdvance://前进15秒
                goSeek15(2);
                break;
            case R.id.btnDenoise://降噪
                // A new popup is made on every tap and replaces the field that onStartPlay,
                // onStopPlay and onDestroy use.
                denoisePopup = new DenoisePopup(this, new DenoisePopup.DenoisePopupListener() {
                    @Override
                    public void onPlay(DenoiseManager.Params params) {
                        // The popup only supplies filter settings; the path of this recording is
                        // filled in here before DenoiseManager plays it.
                        params.setFilePath(audio.getPath());
                        denoiseManager.playDenoiseAudio(params);
                    }

                    @Override
                    public void onStop() {
                        denoiseManager.stopPlayAudio();
                    }
                });
                denoisePopup.showPopupWindow();
                break;
        }
    }

    /**
     * Operation 1 steps back 15 s, any other value forward, clamped to the bar's range. With a
     * 200000 ms recording at 190000, forward gives 205000, capped to 200000; back from 10000 gives
     * -5000, raised to 0.
     */
    private void goSeek15(int operation) {
        // The bar, updated once a second, is the base position, so the skip starts from the last
        // shown time rather than the exact player position.
        int progress = seekBar.getProgress();
        if (operation == 1) {
            progress = progress - (15 * 1000);
            if (progress < 0) {
                progress = 0;
            }
        } else {
            progress = progress + (15 * 1000);
            if (progress >= seekBar.getMax()) {
                progress = seekBar.getMax();
            }
        }
        setSeek(progress);
    }

    /**
     * 播放，暂停
     */
    public void play() {
        // Clears the drag flag so ticks after a tap always update the bar.
        isChanging = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlay.setImageResource(R.drawable.ic_play);
            mHandler.removeMessages(200);
        } else {
            mediaPlayer.start();
            btnPlay.setImageResource(R.drawable.ic_pause);
            // A tick or completion message still pending from the last run is dropped, so one
            // chain runs. The first refresh comes 1 s after start. A later pause cancels it.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(200, 1000);
        }
    }

    /**
     * 跳转进度
     */
    public void setSeek(int time) {
        // Label and bar are set first so the new position shows at once, before the next tick.
        tvCurrent.setText(TimeUtil.formatPlayTime(time));
        seekBar.setProgress(time);
        mediaPlayer.seekTo(time);
        // A seek always leaves the player running, even if it was paused; play() also starts the
        // tick and shows the pause icon.
        if (!mediaPlayer.isPlaying()) {
            play();
        }
    }

    private void playDenoise(int time, String fileSource, int source, boolean isRestart) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Posted 1 s later, so a tick already queued may still run before the loop is stopped. A
        // Play tap before then drops it (see play()).
        mHandler.sendEmptyMessageDelayed(201, 1000);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    protected RxPresenter createPresenter() {
        return null;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null means already released; stop precedes release, and clearing the field lets later
        // null checks skip it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mHandler != null) {
            // Removes any queued tick, since it would call getCurrentPosition on the cleared
            // player field, and a pending completion message, which would set the unbound icon.
            mHandler.removeMessages(200);
            mHandler.removeMessages(201);
        }
        // A denoise audition can only run once the popup was opened; it is stopped with the
        // screen.
        if (denoisePopup != null) {
            denoiseManager.stopPlayAudio();
        }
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
        // Clearing the flag before setSeek lets ticks track the new position; setSeek also resumes
        // a paused player.
        isChanging = false;
        setSeek(seekBar.getProgress());
    }

    @Override
    public void onStartPlay() {
        // Posted to the UI thread so the popup is changed there whatever thread DenoiseManager
        // calls from; denoisePopup is set because playback starts only from its onPlay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                denoisePopup.setPlayStatus(true);
            }
        });


    }

    @Override
    public void onStartEmpty(int allLen) {

    }

    @Override
    public void onEmptyProgress(int progress) {

    }

    @Override
    public void onFinishEmpty() {

    }

    @Override
    public void onProgressFinish() {

    }

    @Override
    public void onStopPlay() {
        // Same UI-thread handoff as onStartPlay, turning the popup's play state off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                denoisePopup.setPlayStatus(false);
            }
        });
    }

    @Override
    public void onStartPlayCountdown(int totalProgress, boolean isFull) {

    }

    @Override
    public void onStartSave(int len, int model, int channelCount) {

    }

    @Override
    public void onSaveSuccess(String path) {

    }

    @Override
    public void onSaveProgress(int progress, int model) {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_record_play;
    }

    /**
     * Launches the player for one recording under the key initView reads.
     */
    public static void start(Context context, AudioInfoTable audio) {
        Intent starter = new Intent(context, RecordPlayActivity.class);
        starter.putExtra("audioInfoTable", audio);
        context.startActivity(starter);
    }
}
