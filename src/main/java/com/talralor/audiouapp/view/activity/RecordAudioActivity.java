/*
 * Runs the recording screen: one button walks the shared AudioRecorder singleton through start,
 * pause and resume, a finish button saves the result as an AudioInfoTable row, and a cancel button
 * asks for confirmation before discarding it. Recording begins only after permissions are granted.
 * Each start builds a new AsrWebSocket, which, while the auto-text switch is on, receives every
 * audio chunk from recordOfByte and returns text to onTextData for the list. The recorder reports
 * its status back through onStatus, the one place that drives the timer, rotation, waveform and
 * extra buttons, so the UI follows the recorder rather than the clicks.
 */
package com.talralor.audiouapp.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.db.AudioTextTable;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.iot.ws.AsrWebSocket;
import com.talralor.audiouapp.model.record.AudioRecorder;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.record.RecordFinishListener;
import com.talralor.audiouapp.model.record.RecordStatusListener;
import com.talralor.audiouapp.model.record.RecordStreamListener;
import com.talralor.audiouapp.model.record.Status;
import com.talralor.audiouapp.utils.MediaUtil;
import com.talralor.audiouapp.view.adapter.TextListAdapter;
import com.talralor.audiouapp.view.weiget.DigitalTimer;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;
import com.talralor.library.base.BaseActivity;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.AdaptScreenUtils;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音页面
 */
public class RecordAudioActivity extends BaseActivity  implements RecordStreamListener , AsrWebSocket.AsrWebSocketListener, RecordStatusListener {
    @BindView(R.id.progressAnimation)
    ImageView progressAnimation;//录音动画
    @BindView(R.id.digitalTimer)
    DigitalTimer digitalTimer;//定时器
    @BindView(R.id.wavesfv)
    WaveSurfaceView waveSfv;
    @BindView(R.id.btnRecord)
    View btnRecord;//开始录音
    @BindView(R.id.recordButtonImage)
    ImageView recordButtonImage;
    @BindView(R.id.btnFinishRecord)
    View btnFinishRecord;//完成录音
    @BindView(R.id.btnCancelRecord)
    View btnCancelRecord;//取消录音
    @BindView(R.id.btnRecordList)
    View btnRecordList;//录音列表
    @BindView(R.id.isAutoTextSwitch)
    SwitchButton isAutoTextSwitch;//自动文本开关
    @BindView(R.id.isAutoTextTv)
    TextView isAutoTextTv;//自动文本开关
    @BindView(R.id.textList)
    RecyclerView textList;//自动文本列表


    /**
     * Read when a recording starts, to decide whether the socket is opened, and again for every
     * audio chunk, to decide whether that chunk is forwarded; the switch listener set in initView
     * writes it.
     */
    private boolean isOpenAutoText = true;//是否开启自动文本  -- 默认开启 （true）

    private TextListAdapter textListAdapter;

    /**
     * Built once in initView and posted by onTextData through runOnUiThread, so the adapter
     * refresh runs on the main thread whichever thread delivered the text.
     */
    private Runnable updateUIRunnable;

    /**
     * Replaced by a new instance on every startRecord; it stays null until the first recording,
     * and onDestroy uses that to tell whether this page ever recorded.
     */
    private AsrWebSocket asrWebSocket;

    private String fileName;

    //移动距离
    private int moveHeight = AdaptScreenUtils.pt2Px(150);


    /**
     * Opens this page with request code 100, so a result can come back to the calling activity's
     * onActivityResult.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, RecordAudioActivity.class);
        activity.startActivityForResult(intent,100);
    }

    /**
     * Spins the progress image during a recording; it is started on the first STATUS_START, paused
     * and resumed with the recording, and cancelled in resetTimerView.
     */
    private ObjectAnimator objectAnimator;


    @Override
    protected int getLayout() {
        return R.layout.activity_record_audio;
    }

    @Override
    protected RxPresenter createPresenter() {
        // No presenter: this page talks to AudioRecorder and AsrWebSocket directly.
        return null;
    }


    @SuppressLint("ObjectAnimatorBinding")
    @Override
    protected void initView() {
        super.initView();
        btnCancelRecord.setVisibility(View.GONE);
        btnFinishRecord.setVisibility(View.GONE);

        // A linear 0 to 359 degrees over 60000 ms is about 6 degrees per second, roughly one turn
        // per minute of recording, repeating forever.
        objectAnimator = ObjectAnimator.ofFloat(progressAnimation, "rotation", 0f, 359f);
        //设置动画运行的时长
        objectAnimator.setDuration(60000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        //设置动画循环播放
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The cached RecordType string becomes the denoise MODE for every later recording; when it
        // is absent MODE stays -1, and a non-numeric value makes Integer.parseInt throw here.
        String voiceability_RecordType = CacheUtils.getInstance().getString("RecordType");
        if (voiceability_RecordType!=null){
            MODE = Integer.parseInt(voiceability_RecordType);
        }
        // onTextData edits the list returned by getData in place and then only calls
        // notifyDataSetChanged, so the adapter must keep serving that same list.
        textListAdapter = new TextListAdapter(new ArrayList<>());
        textList.setLayoutManager(new LinearLayoutManager(this));
        textList.setAdapter(textListAdapter);
        updateUIRunnable = () -> textListAdapter.notifyDataSetChanged();
        isAutoTextSwitch.setChecked(isOpenAutoText);
        isAutoTextSwitch.setOnCheckedChangeListener((button, checked) -> isOpenAutoText = checked);
    }

    /**
     * 移动定时器view
     */
    public void moveTimerView() {

        // Slides the timer up by moveHeight (150 pt converted to pixels) and shrinks it to 80%
        // over 500 ms, then shows the waveform in the space it frees; resetTimerView plays the
        // exact reverse.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(digitalTimer, "translationY", 0f, -moveHeight);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(digitalTimer, "scaleX", 1f, 0.8f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(digitalTimer, "scaleY", 1f, 0.8f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1,animator2,animator3);
        animatorSet.setDuration(500);
        animatorSet.start();
        waveSfv.setVisibility(View.VISIBLE);

    }
   public void resetTimerView(){

       // Animates from the moved values back to the rest position, so it assumes moveTimerView ran
       // first; otherwise the timer jumps to -moveHeight before sliding back.
       ObjectAnimator animator1 = ObjectAnimator.ofFloat(digitalTimer, "translationY",  -moveHeight,0f);
       ObjectAnimator animator2 = ObjectAnimator.ofFloat(digitalTimer, "scaleX",  0.8f, 1f);
       ObjectAnimator animator3 = ObjectAnimator.ofFloat(digitalTimer, "scaleY",  0.8f, 1f);

       AnimatorSet animatorSet = new AnimatorSet();
       animatorSet.playTogether(animator1,animator2,animator3);
       animatorSet.setDuration(500);
       animatorSet.start();

       //隐藏波形
      if (waveSfv!=null)
      {
          waveSfv.setVisibility(View.GONE);
      }
      //停止录音动画
       if (objectAnimator!=null){
           objectAnimator.cancel();
       }
       // cancel leaves the image at whatever angle it had reached, so this turns it back to 0 in
       // 60 ms.
       progressAnimation.animate().rotation(0).setDuration(60).start();
    }


    @Override
    protected void initListener() {

    }

    //录音类型（降噪模式）
    int MODE = -1;

    @Override
    protected void initData() {
        // Asks for permissions when the page opens; passing false means a grant does not start
        // recording, which waits for the record button.
        checkPermission(false);
    }
    private void startRecord() {
        //移动UI
       moveTimerView();
       //获取录音文件名称
        fileName =  FileUtils.getTimeFileName();
        // The chosen MODE reaches the recorder as the denoise value inside a SettingTable; the
        // same MODE is later stored on the denoised file's row.
        SettingTable settingTable = new SettingTable();
        settingTable.setDenoise(MODE);
        AudioRecorder.getInstance().createDefaultAudio(fileName, false, settingTable);
        // The socket object is created even when auto-text is off, so cancelRecord and the denoise
        // callback can call closeSocket on it; it is only opened when auto-text is on.
        asrWebSocket = new AsrWebSocket(this);
        if (isOpenAutoText) {
            asrWebSocket.startSocket();
        }
        // The status listener is set before startRecord so that the first STATUS_START reaches
        // onStatus, which shows the extra buttons and starts the timer.
        AudioRecorder.getInstance().setRecordStatusListener(this);
        AudioRecorder.getInstance().startRecord(waveSfv,this);
    }

    @OnClick({R.id.btnRecord, R.id.btnCancelRecord, R.id.btnFinishRecord, R.id.btnRecordList, R.id.btnSettingRecord})
    public void btnRecordClick(View view) {
        //点击开始录音 / 暂停录音
        int clickId = view.getId();
        // Start, pause and resume share one button, and the recorder's current status picks the
        // action; any other status, such as STATUS_STOP, does nothing beyond the short disable.
        if (R.id.btnRecord == clickId) {
            //防止2次点击
            btnRecord.setEnabled(false);
            Status status = AudioRecorder.getInstance().getStatus();
            if (status == Status.STATUS_NO_READY) {
                // 初始化状态
                checkPermission(true);
            } else if (status == Status.STATUS_START) {
                pauseRecord();
            } else if (status == Status.STATUS_PAUSE) {
                continueRecord();

            }
            // The button comes back 300 ms later whichever branch ran, so a double tap cannot send
            // two actions to the recorder in a row.
            btnRecord.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnRecord.setEnabled(true);
                }
            }, 300);

        } else if (view.getId() == R.id.btnFinishRecord) {
            finishRecord();

        } else if (view.getId() == R.id.btnCancelRecord) {
            showCancelDialog();
        } else if (view.getId() == R.id.btnRecordList) {
            //跳转录音列表页面
            RecordListActivity.start(this);
        } else if (view.getId() == R.id.btnSettingRecord) {
            SettingRecordActivity.start(this);
        }
    }

    /**
     * 结束录音
     */
    private void finishRecord() {
        // Each callback writes one AudioInfoTable row; the recorder picks which one fires (plain
        // file or denoised file), and the denoised one also closes the socket.
        AudioRecorder.getInstance().stopRecord(new RecordFinishListener() {

            /**
             * 录音 [无降噪]  文件成功保存
             * @param filePath
             */
            @Override
            public void onRecordFileSuccess(String filePath) {

                AudioInfoTable audioInfo=new AudioInfoTable();
                audioInfo.setName(FileUtils.getFileName(filePath));
                audioInfo.setPath(filePath);

                // The duration is measured from the saved file itself, in milliseconds as the log
                // label shows.
                int audioTime = MediaUtil.getAudioTime(filePath);

                //设置录音时长
                audioInfo.setDuration(audioTime);
                L.i("zgy","录音计时(ms)："+ audioInfo.getDuration());
                L.i("zgy","文件时长(ms)："+ audioTime);
                audioInfo.save();
            }
            /**
             * 录音 [有降噪]  文件成功保存
             * @param filePath
             */
            @Override
            public void onDenoiseFileSuccess(String filePath,String pcmPath,int type) {
                AudioInfoTable audioInfo=new AudioInfoTable();
                // Here the name comes from FileUtils.getFileName2 rather than from filePath, and
                // the row also stores the MODE used.
                audioInfo.setName(FileUtils.getFileName2());
                audioInfo.setPath(filePath);

                audioInfo.setDenoise(MODE);

                audioInfo.setDuration(MediaUtil.getAudioTime(filePath));
                audioInfo.save();
                asrWebSocket.closeSocket();
            }
        });

    }

    /**
     *  暂停录音
     */
    private void pauseRecord() {
        AudioRecorder.getInstance().pauseRecord();
    }

    /**
     * 继续录音
     */
    private void continueRecord() {
        // Resuming calls startRecord on the recorder again with the same waveform view and stream
        // listener; the resulting STATUS_START takes the resume branch in onStatus because the
        // timer duration is no longer zero.
        AudioRecorder.getInstance().startRecord(waveSfv,this);
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
       // Ends the recorder through its canel method and closes this recording's socket; the dialog
       // text tells the user this deletes the current file.
       AudioRecorder.getInstance().canel();
       asrWebSocket.closeSocket();
    }


    /**
     * 录音流
     * @param data
     */
    @Override
    public void recordOfByte(byte[] data,int begin, int end) {
        // Each chunk is forwarded whole to the socket only while auto-text is on, so turning the
        // switch off mid-recording just stops the feed.
        if (isOpenAutoText){
            asrWebSocket.setData(data);
        }
    }

    /**
     *  文本数据
     * @param audioTextTable
     */
    @Override
    public void onTextData(AudioTextTable audioTextTable) {
        // Results without a type are dropped, which also keeps the type of every stored item
        // non-null for the equals check below.
        if (audioTextTable == null || audioTextTable.getType() == null) return;
        List<AudioTextTable> list = textListAdapter.getData();
        //判断数组是否有"variable"数据
        if (list.size() > 0) {
            AudioTextTable item = list.get(list.size() - 1);
            // A trailing "variable" item is replaced by the next text instead of stacking.
            // Example: [A, B(variable)] plus C gives [A, C], and [A] plus C also gives [A, C].
            if (item.getType().equals("variable")) {
                list.remove(list.size() - 1);
            }
        }
        //添加新文本
        L.i("zgy","添加内容===");
        list.add(audioTextTable);
        //刷新UI
        runOnUiThread(updateUIRunnable);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Leaving the page after it started a recording finishes a running or paused one and
        // saves it as the finish button does, and the shared recorder lets go of this page.
        if (isFinishing() && asrWebSocket != null) {
            Status status = AudioRecorder.getInstance().getStatus();
            if (status == Status.STATUS_START || status == Status.STATUS_PAUSE) {
                finishRecord();
            }
            AudioRecorder.getInstance().setRecordStatusListener(null);
        }
        super.onDestroy();
    }

    //取消录音提示
    private void showCancelDialog() {
        // The recording is paused before the dialog opens, and the dialog cannot be dismissed by
        // tapping outside, so only one of its two buttons leaves the paused state.
        pauseRecord();//暂停

        new AlertDialog.Builder(this).setMessage("是否取消录音，取消将删除当前录音文件")
                .setCancelable(false)
                .setNegativeButton("确认取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      cancelRecord();

                }})
                .setPositiveButton("继续录音",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      continueRecord();

                    }
                }).show();
    }

    /**
     *  录音状态 监听
     * @param status
     */
    @Override
    public void onStatus(Status status) {
        //录音动画
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the recorder may report from another thread; the
                // icon shows pause while recording and start in every other state.
                boolean isStart = status == Status.STATUS_START;
                recordButtonImage.setImageResource(isStart? R.drawable.ic_record_pause: R.drawable.ic_record_start);
                switch (status) {
                    case STATUS_START: {
                        btnFinishRecord.setVisibility(View.VISIBLE);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                       // A zero timer duration marks the first start of this recording, so the
                       // timer and the rotation both begin from scratch.
                       if (digitalTimer.getDuration()==0){
                           digitalTimer.start();
                           objectAnimator.start();
                       }else{
                           //继续录音
                           long currentPlayTime = objectAnimator.getCurrentPlayTime();
                           // On resume the rotation restarts after the milliseconds of its play
                           // time past the last whole second. Example: a currentPlayTime of 12345
                           // gives a 345 ms delay before objectAnimator.resume().
                           long time = currentPlayTime % 1000;
                           digitalTimer.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   objectAnimator.resume();
                               }
                           }, time);
                           digitalTimer.start();
                       }
                        break;
                    }
                    case STATUS_PAUSE: {
                        btnFinishRecord.setVisibility(View.VISIBLE);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                        //暂停录音
                        digitalTimer.pause();
                        objectAnimator.pause();
                        break;
                    }
                    // Stop hides finish and cancel, stops the timer, and runs resetTimerView to
                    // undo moveTimerView and the rotation.
                    case STATUS_STOP: {
                        btnFinishRecord.setVisibility(View.GONE);
                        btnCancelRecord.setVisibility(View.GONE);
                        digitalTimer.stop();
                        resetTimerView();
                        break;
                    }
                }
            }
        });

    }

    /**权限申请*/
    private void checkPermission(final boolean isUser) {
        RxPermissions rxPermissions = new RxPermissions(this);

        // RxPermissions emits true only when all four permissions are granted and false otherwise;
        // isUser separates the request made when the page opens from a record-button press.
        rxPermissions.request(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
               Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (isUser){
                                startRecord();
                              }
                        } else {
                            // A refusal only shows a toast; the recorder stays not-ready, so the
                            // next tap on the record button asks again.
                            UIUtils.showToastLong("权限被拒绝");
                        }
                    }
                });
    }
}
