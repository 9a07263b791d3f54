/*
 * Recording screen that drives the shared AudioRecorder through start, pause, resume, finish and
 * cancel, and mirrors each reported status on the timer, the rotating ring and the buttons. While
 * a recording runs, recordOfByte adds up the bytes received, and handler message 100 shows that
 * size once a second. On finish, the recorder's callback either stores the file directly or, in
 * custom denoise mode, passes it through DenoiseManager, whose progress callbacks go through
 * mHandler to a progress dialog. When processing ends, the result is converted to MP3 and the
 * record is updated in the database. The settingTable row is shared by all these steps, and an
 * RxBus "list_refresh" event follows each database write.
 */
package com.talralor.audiouapp.view.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.DBManage;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.denoise.DenoiseManager;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.encode.model.AudioFormat;
import com.talralor.audiouapp.model.record.AudioRecorder;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.record.RecordFinishListener;
import com.talralor.audiouapp.model.record.RecordStatusListener;
import com.talralor.audiouapp.model.record.RecordStreamListener;
import com.talralor.audiouapp.model.record.Status;
import com.talralor.audiouapp.utils.AudioConverter;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.audiouapp.view.weiget.CustomDialog;
import com.talralor.audiouapp.view.weiget.CustomProgressDialog;
import com.talralor.audiouapp.view.weiget.DigitalTimer;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;
import com.talralor.library.base.BaseFragment;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.AdaptScreenUtils;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.UIUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 录音界面
 */
public class RecordAudioFragment extends BaseFragment implements RecordStreamListener, RecordStatusListener, DenoiseManager.DenoisePlayBack {

    /**
     * Plays the bundled raw "splash" resource, is made transparent when recording starts, and is
     * released in onDestroyView.
     */
    @BindView(R.id.video_view)
    VideoView videoView;

    /**
     * Handed to AudioRecorder.startRecord on every start and resume, shown by moveTimerView and
     * hidden by resetTimerView.
     */
    @BindView(R.id.wavesfv)
    WaveSurfaceView waveSfv;

    /**
     * The single record button starts, pauses or resumes depending on the recorder's current
     * status.
     */
    @BindView(R.id.btnRecord)
    View btnRecord;
    @BindView(R.id.recordButtonImage)
    ImageView recordButtonImage;

    /**
     * The ring that objectAnimator turns; its image is ic_roate2 while running and ic_roate while
     * paused or stopped.
     */
    @BindView(R.id.progressAnimation)
    ImageView progressAnimation;

    @BindView(R.id.btnFinishRecord)
    View btnFinishRecord;

    @BindView(R.id.tv_denoise)
    TextView tvDenoise;

    @BindView(R.id.tv_rnn)
    TextView tvRnn;

    @BindView(R.id.btnCancelRecord)
    View btnCancelRecord;

    /**
     * Shows the formatted fileLength while recording and is cleared on finish or cancel;
     * handleMessage also treats it being null as the views being gone.
     */
    @BindView(R.id.tv_record_hint)
    TextView tvRecordHint;

    /**
     * A zero duration here is how onStatus tells a first start from a resume.
     */
    @BindView(R.id.digitalTimer)
    DigitalTimer digitalTimer;

    /**
     * Visible from startRecord until finishRecord or cancelRecord hides it.
     */
    @BindView(R.id.button_view)
    View buttonView;

    @BindView(R.id.recordView)
    View recordView;
    /**
     * Negative, so moveTimerView shifts the timer up by 110 pt converted to pixels, and
     * resetTimerView brings it back to 0.
     */
    private int moveHeight = AdaptScreenUtils.pt2Px(-110);
    private MainActivity mainActivity;
    private String fileName;
    /**
     * Read from a string resource; initView compares it with "1" to pick the label widths.
     */
    private String languageType = UIUtils.getString(R.string.language);
    /**
     * A fresh entity is created by each startRecord and filled in by saveFile or progressFile once
     * the recorder has stopped.
     */
    private RecordEntity recordEntity;
    /**
     * The entity whose file denoiseManager is processing. A new recording replaces recordEntity
     * meanwhile, so onSaveSuccess goes on with this one.
     */
    private RecordEntity processEntity;

    /**
     * The host must be a MainActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_audio;
    }

    @Override
    protected RxPresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    /**
     * First SettingTable row, read synchronously in initView and reloaded each time the fragment
     * is shown; it decides the label visibility, the recorder setup and the save path taken in
     * finishRecord.
     */
    private SettingTable settingTable;

    /**
     * Views are bound before this runs, so the label visibility, the ring animator and the splash
     * video can all be set up here.
     */
    @Override
    protected void initView() {
        super.initView();
        btnCancelRecord.setVisibility(View.GONE);
        btnFinishRecord.setVisibility(View.GONE);
        // The settings row must exist; the result is dereferenced on the next line with no null
        // check.
        settingTable = LitePal.findFirst(SettingTable.class);
        tvDenoise.setVisibility(settingTable.getDenoise() == 0 ? View.GONE : View.VISIBLE);
        tvDenoise.setText(settingTable.getDenoiseText());
        tvRnn.setVisibility(settingTable.getIsRnn() == 0 ? View.GONE : View.VISIBLE);

        // One full turn per 60 000 ms means 6 degrees per second of recording, with a linear
        // interpolator so the speed stays even.
        objectAnimator = ObjectAnimator.ofFloat(progressAnimation, "rotation", 0, 360);
        objectAnimator.setDuration(60 * 1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        // The ring keeps turning until cancel() in resetTimerView.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE); // 设置重复次数

        //视频加载地址
        videoView.setUrl(Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/splash").toString());
        // Playback starts at once, and moveTimerView later hides the video by alpha only, so it
        // keeps playing behind the recording view.
        videoView.start();


        // With language "1", the RNN label is 140 pt and the denoise label 160 pt wide; with any
        // other value, both are 180 pt.
        ViewGroup.LayoutParams layoutRNN = tvRnn.getLayoutParams();
        ViewGroup.LayoutParams layoutDenoise = tvDenoise.getLayoutParams();
        if ("1".equals(languageType)) {
            layoutRNN.width = AdaptScreenUtils.pt2Px(140);
            layoutDenoise.width = AdaptScreenUtils.pt2Px(160);
        } else {
            layoutRNN.width = AdaptScreenUtils.pt2Px(180);
            layoutDenoise.width = AdaptScreenUtils.pt2Px(180);
        }
        tvRnn.setLayoutParams(layoutRNN);
        tvDenoise.setLayoutParams(layoutDenoise);
    }

    public static RecordAudioFragment newInstance() {
        return new RecordAudioFragment();
    }


    /**
     * Settings can change while the fragment is hidden, so they are reloaded asynchronously each
     * time it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LitePal.findFirstAsync(SettingTable.class).listen(new FindCallback<SettingTable>() {
                @Override
                public void onFinish(SettingTable settingTableOne) {
                    // The callback can arrive after the views are unbound; in that case the check
                    // skips both the update and the reassignment of settingTable.
                    if (null != tvDenoise) {
                        settingTable = settingTableOne;
                        tvDenoise.setVisibility(settingTable.getDenoise() == 0 ? View.GONE : View.VISIBLE);
                        tvDenoise.setText(settingTable.getDenoiseText());
                        tvRnn.setVisibility(settingTable.getIsRnn() == 0 ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Plays for 500 ms, moving the timer up and scaling it to 0.8, then reveals the recording view
     * and waveform and shows the running ring image.
     */
    public void moveTimerView() {
        // 创建启动动画
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(digitalTimer, "translationY", 0, moveHeight);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(digitalTimer, "scaleX", 1f, 0.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(digitalTimer, "scaleY", 1f, 0.8f);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
        if (null != recordView) {
            recordView.setVisibility(View.VISIBLE);
            // The video is hidden with alpha instead of visibility, so its view keeps its place in
            // the layout.
            videoView.setAlpha(0);
            waveSfv.setVisibility(View.VISIBLE);
            progressAnimation.setImageResource(R.drawable.ic_roate2);
        }
    }

    /**
     * Reverses moveTimerView over 500 ms, hides the waveform and stops the ring.
     */
    public void resetTimerView() {
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(digitalTimer, "translationY", moveHeight, 0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(digitalTimer, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(digitalTimer, "scaleY", 0.8f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
        if (null != waveSfv) {
            waveSfv.setVisibility(View.GONE);
        }
        if (null != objectAnimator) {
            objectAnimator.cancel();
            // cancel() leaves the ring at whatever angle it reached, so a zero-duration animation
            // snaps it back to 0 before the idle image is set.
            progressAnimation.animate().rotation(0).setDuration(0).start();
            progressAnimation.setImageResource(R.drawable.ic_roate);
        }
    }

    /**
     * Sets up and starts a new recording; called from checkPermission once the needed permissions
     * are held.
     */
    private void startRecord() {
        //判断内存是否可用
        String rootPath = FileUtils.getRootPath();
        // Without a storage root, nothing starts and nothing is shown, and the record button comes
        // back after its 300 ms delay.
        if (rootPath == null) {
            return;
        }
        moveTimerView();
        // The size counter restarts from zero for each recording but is kept across pause and
        // resume.
        fileLength =0;
        fileName = FileUtils.getTimeFileName();
        AudioRecorder.getInstance().createDefaultAudio(fileName, false, settingTable);
        // The status listener is attached before startRecord so that the first STATUS_START
        // reaches onStatus.
        AudioRecorder.getInstance().setRecordStatusListener(this);
        AudioRecorder.getInstance().startRecord(waveSfv, RecordAudioFragment.this);
        mainActivity.changeBottomView(true);
        // The entity is created at start and filled only when the recorder reports its files after
        // finishRecord.
        recordEntity = new RecordEntity();
        mHandler.sendEmptyMessage(100);
        buttonView.setVisibility(View.VISIBLE);
    }

    /**
     * Sum of buffer lengths passed to recordOfByte since the last startRecord, shown as a size by
     * handler message 100.
     */
    private long fileLength;

    /**
     * A record tap with any status other than the three handled here does nothing but briefly
     * disable the button.
     */
    @OnClick({R.id.btnRecord, R.id.btnFinishRecord, R.id.btnCancelRecord})
    public void btnRecordClick(View view) {
        if (R.id.btnRecord == view.getId()) {
            // The button stays disabled for 300 ms so that quick taps cannot send a second status
            // change before the first one is reported.
            btnRecord.setEnabled(false);
            Status status = AudioRecorder.getInstance().getStatus();
            if (status == Status.STATUS_NO_READY) {
                checkPermission(true);
            } else if (status == Status.STATUS_START) {
                pauseRecord();
            } else if (status == Status.STATUS_PAUSE) {
                continueRecord();
            }
            // The null check covers the view being unbound before the delay ends.
            btnRecord.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btnRecord != null) {
                        btnRecord.setEnabled(true);
                    }
                }
            }, 300);
        } else if (view.getId() == R.id.btnFinishRecord) {
            finishRecord();
        } else if (view.getId() == R.id.btnCancelRecord) {
            showCancelDialog();
        }
    }

    /**
     * The UI is reset and the screen switched to index 1 right after stopRecord is called, without
     * waiting for the file callbacks below.
     */
    private void finishRecord() {
        App.upEvent(getActivity(), "EVENT_RECORD_BT");
        AudioRecorder.getInstance().stopRecord(new RecordFinishListener() {
            @Override
            public void onRecordFileSuccess(String newFilePath) {
                // The file reported here is deleted straight away, and only the denoise callback
                // leads to a stored record.
                FileUtils.deleteFile(newFilePath);
            }

            @Override
            public void onDenoiseFileSuccess(String newFilePath, String oldFilePath, int mode) {
                // Only the custom denoise setting sends the file through progressFile; every other
                // mode is stored as it is.
                if (settingTable.getDenoise() == Denoise.MODE_CUSTOM) {
                    //去静音
                    progressFile(newFilePath);
                } else {
                    saveFile(newFilePath, oldFilePath, mode);
                }
            }
        });
        // Removing message 100 ends the once-a-second size refresh.
        mainActivity.changeBottomView(false);
        mHandler.removeMessages(100);
        tvRecordHint.setText("");
        buttonView.setVisibility(View.GONE);
        mainActivity.switchFragment(1);
    }

    /**
     * Stores the record with no conversion step and asks any list listening on RxBus to reload.
     */
    private void saveFile(String newFilePath, String oldFilePath, int mode) {
        // The stored path is oldFilePath and the origin path is newFilePath, crosswise to the
        // parameter names.
        recordEntity.setPath(oldFilePath);
        recordEntity.setDenoise(mode);
        recordEntity.setOriginPath(newFilePath);
        recordEntity.setDenoise(mode);
        recordEntity.setIsRnn(settingTable.getIsRnn());
        // The first write passes false, as the first write in converMp3 does, while the later
        // updates after conversion pass true.
        DBManage.addRecord(recordEntity, false);
        RxBus.get().post("list_refresh");
    }

    /**
     * Writes the entity with showProgress set, so it can be listed as still processing, then
     * converts the file to MP3 and writes it again.
     */
    private void converMp3(final RecordEntity entity, String oldFilePath, int mode) {
        entity.setOriginPath(oldFilePath);
        entity.setDenoise(mode);
        entity.setIsRnn(settingTable.getIsRnn());
        entity.setShowProgress(true);
        // The conversion starts only if this first write reports success; otherwise the entity
        // stays with showProgress true.
        boolean addRecord = DBManage.addRecord(entity, false);
        RxBus.get().post("list_refresh");
        // Both conversion callbacks clear showProgress and write again; only onSuccess replaces
        // the path, so on failure the path is left as it was before conversion.
        if (addRecord) {
            AudioConverter.getInstance().setFormat(AudioFormat.MP3).converter(oldFilePath, new AudioConverter.AudioConverterListener() {
                @Override
                public void onSuccess(String filePath) {
                    entity.setPath(filePath);
                    entity.setShowProgress(false);
                    DBManage.addRecord(entity, true);
                    RxBus.get().post("list_refresh");
                }

                @Override
                public void onFailure() {
                    UIUtils.showToastLong("转换失败");
                    entity.setShowProgress(false);
                    DBManage.addRecord(entity, true);
                    RxBus.get().post("list_refresh");
                }
            });
        }
    }

    /**
     * 暂停录音
     */
    private void pauseRecord() {
        // The size ticker stops here; onStatus pauses the timer and the ring once the recorder
        // reports STATUS_PAUSE.
        AudioRecorder.getInstance().pauseRecord();
        mHandler.removeMessages(100);
        mHandler.sendEmptyMessage(101);
        progressAnimation.setImageResource(R.drawable.ic_roate);

    }

    /**
     * 继续录音
     */
    private void continueRecord() {
        // Resuming calls the same startRecord as the first start, with the same waveform and
        // listener, and restarts the size ticker.
        AudioRecorder.getInstance().startRecord(waveSfv, RecordAudioFragment.this);
        mHandler.sendEmptyMessage(100);
        progressAnimation.setImageResource(R.drawable.ic_roate2);

    }

    /**
     * The timer and ring are reset in onStatus when the recorder reports STATUS_CANCEL, not here.
     */
    private void cancelRecord() {
        AudioRecorder.getInstance().canel();
        mainActivity.changeBottomView(false);
        mHandler.removeMessages(100);
        tvRecordHint.setText("");
        buttonView.setVisibility(View.GONE);
    }


    /**
     * The full length of each buffer is counted; begin and end are not read.
     */
    @Override
    public void recordOfByte(byte[] data, int begin, int end) {
        fileLength = fileLength + data.length;
    }

    private void showCancelDialog() {
        // A running recording is paused while the dialog is open. The positive button is labelled
        // "no" and resumes it, and the "yes" button cancels. One the user had paused stays paused.
        final boolean recording = AudioRecorder.getInstance().getStatus() == Status.STATUS_START;
        if (recording) {
            pauseRecord();
        }
        CustomDialog.createDialog(getActivity())
                .setTitle(UIUtils.getString(R.string.cancel_recording_title))
                .setConfirmText(UIUtils.getString(R.string.no))
                .setPositionListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (recording) {
                            continueRecord();
                        }
                    }
                })
                .setCancelText(UIUtils.getString(R.string.yes))
                .setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelRecord();
                    }
                }).show();
    }

    /**
     * The recorder can report from another thread, so all view changes are posted to the UI
     * thread; the pause icon shows only during STATUS_START.
     */
    @Override
    public void onStatus(final Status status) {
        // 正在录音回调状态为STATUS_START
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isStart = (status == Status.STATUS_START);
                recordButtonImage.setImageResource(isStart ? R.drawable.ic_record_pause : R.drawable.ic_record_start);
                switch (status) {
                    case STATUS_START:
                        btnFinishRecord.setVisibility(View.VISIBLE);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                        // A zero timer duration means a first start, so the ring starts from angle
                        // 0; otherwise the paused ring is resumed.
                        if (digitalTimer.getDuration() == 0) {
                            digitalTimer.start();
                            objectAnimator.start();
                        } else {
                            // The ring resumes after the remainder of its play time modulo one
                            // second; for example, 12 345 ms played gives a 345 ms delay, while
                            // the timer restarts at once.
                            long resumeDelay = objectAnimator.getCurrentPlayTime() % 1000;
                            digitalTimer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    objectAnimator.resume();
                                }
                            }, resumeDelay);

                            digitalTimer.start();
                        }
                        break;
                    // Finish and cancel stay visible while paused, so a paused recording can still
                    // be ended.
                    case STATUS_PAUSE:
                        btnFinishRecord.setVisibility(View.VISIBLE);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                        digitalTimer.pause();
                        objectAnimator.pause();

                        break;
                    // Both stop and cancel end with the timer stopped and the view moved back by
                    // resetTimerView.
                    case STATUS_STOP:
                    case STATUS_CANCEL:
                        btnFinishRecord.setVisibility(View.GONE);
                        btnCancelRecord.setVisibility(View.GONE);
                        digitalTimer.stop();
                        resetTimerView();
                        break;
                }
            }
        });
    }

    /**
     * isUser matters only on the request path; when all three permissions are already held,
     * recording starts whatever its value.
     */
    public void checkPermission(boolean isUser) {
        if (new RxPermissions(getActivity()).isGranted(Manifest.permission.RECORD_AUDIO)
                && new RxPermissions(getActivity()).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && new RxPermissions(getActivity()).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startRecord();
        } else {
            String getTime = CacheUtils.getInstance().getString("audio_reject_time");
            // The stored value is written only below, as milliseconds followed by an empty string,
            // so it parses back as a long.
            if (getTime != null) {
                long rejectTime = Long.parseLong(getTime);
                long currentTime = System.currentTimeMillis();
                // 48 * 60 * 60 * 1000 is 172 800 000 ms, which still fits in an int; within that
                // time of a denial, a toast is shown and the system prompt is not shown again.
                if ((currentTime - rejectTime) < 48 * 60 * 60 * 1000) {
                    UIUtils.showToastLong("权限被拒绝，请前往系统设置-应该授权设置中开启权限");
                    return;
                }
            }
            new RxPermissions(getActivity())
                    .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                // A grant clears the stored denial time, whether or not recording
                                // starts.
                                if (isUser) {
                                    startRecord();
                                }
                                CacheUtils.getInstance().remove("audio_reject_time");
                            } else {
                                UIUtils.showToastLong(R.string.prmission_denied);
                                // A denial stores the current time, which starts the 48-hour quiet
                                // period checked above.
                                CacheUtils.getInstance().put("audio_reject_time", System.currentTimeMillis() + "");
                            }
                        }
                    });
        }
    }

    /**
     * Created in initView, started, paused and resumed in onStatus, and cancelled in
     * resetTimerView.
     */
    private ObjectAnimator objectAnimator;

    /**
     * Replaced by a new dialog on each Start message; Progress and Finish messages act on the
     * latest one.
     */
    private CustomProgressDialog progressDialog;
    private DenoiseManager.Params params;
    /**
     * Created on the first custom-denoise save and reused afterwards, with this fragment as its
     * callback receiver.
     */
    private DenoiseManager denoiseManager;

    /**
     * Sends the finished recording through DenoiseManager; its callbacks drive the progress dialog
     * and end in onSaveSuccess.
     */
    private void progressFile(String newFilePath) {
        if (null == params) {
            params = new DenoiseManager.Params();
        }
        // The processed file is named from the entity's creation time plus one second, and the
        // entity keeps that new time.
        long createTime = recordEntity.getCreateTime() + 1000;
        recordEntity.setCreateTime(createTime);
        String timeFileName = FileUtils.getTimeFileName(createTime);
        params.setFilePath(newFilePath);
        params.setFileName(timeFileName);
        params.setEnableDenoise(true);
        params.setSaveFile(true);
        if (null == denoiseManager) {
            denoiseManager = new DenoiseManager();
            denoiseManager.setDenoisePlayBack(this);
        }
        params.setModel(10);
        params.setEffect(-1);
        // The unprocessed input path is kept here so that onSaveSuccess can delete that file once
        // the processed file exists.
        recordEntity.setPath(newFilePath);
        processEntity = recordEntity;
        denoiseManager.playDenoiseAudio(params);
    }


    @Override
    public void onStartPlay() {

    }

    @Override
    public void onStartPlayCountdown(int countdown, boolean isPlayRepeat) {

    }

    /**
     * obtainMessage returns a cleared message, so arg2, which showDialog reads as the mode, is 0
     * here.
     */
    @Override
    public void onStartEmpty(int total) {
        Message msg = mHandler.obtainMessage();
        msg.what = Start;
        msg.arg1 = total;
        msg.obj = UIUtils.getString(R.string.skip_blank_tone);
        mHandler.sendMessage(msg);
    }

    /**
     * arg2 is set to 1 so that the handler's check against 10 lets this progress through.
     */
    @Override
    public void onEmptyProgress(int currentTime) {
        Message msg = mHandler.obtainMessage();
        msg.what = Progress;
        msg.arg1 = currentTime;
        msg.arg2 = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFinishEmpty() {
        mHandler.sendEmptyMessage(Finish);

    }

    /**
     * The dialog total is the scaled total; for example, total 30 with micSize 2 gives 60, and the
     * mode in arg2 decides whether showDialog starts its own progress.
     */
    @Override
    public void onStartSave(int total, int mode, int micSize) {
        Message msg = mHandler.obtainMessage();
        msg.what = Start;
        msg.arg1 = total * micSize;
        msg.arg2 = mode;
        msg.obj = UIUtils.getString(R.string.audio_processing);
        mHandler.sendMessage(msg);
    }

    /**
     * Here arg2 carries the total, which the handler compares with 10 before updating the dialog.
     */
    @Override
    public void onSaveProgress(int currentTime, int total) {
        Message msg = mHandler.obtainMessage();
        msg.what = Progress;
        msg.arg1 = currentTime;
        msg.arg2 = total;
        mHandler.sendMessage(msg);

    }

    /**
     * If the fragment is no longer attached, the result is dropped and neither the delete nor the
     * conversion happens.
     */
    @Override
    public void onSaveSuccess(String filePath) {
        // Dialog and database work are moved onto the UI thread because this callback may arrive
        // on another thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    // processEntity is used instead of recordEntity because a new recording
                    // started meanwhile would have replaced recordEntity.
                    FileUtils.deleteFile(processEntity.getPath());
                    //转换为MP3格式
                    converMp3(processEntity, filePath, 10);
                }
            });
        }
    }

    @Override
    public void onProgressFinish() {
    }

    /**
     * Message codes for the progress dialog, kept apart from 100, which drives the size ticker.
     */
    private int Start = 300;
    private int Progress = 301;
    private int Finish = 302;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, and it
     * handles both the size ticker and the DenoiseManager progress messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the views are unbound, every message is dropped, and dropping 100 also ends its
            // rescheduling.
            if (null == tvRecordHint) {
                return;
            }
            if (msg.what == Start) {
                String value = (String) msg.obj;
                showDialog(value, msg.arg1, msg.arg2);
            } else if (msg.what == Progress) {
                // arg2 is 1 from onEmptyProgress and the total from onSaveProgress, so progress is
                // skipped only when a save reports a total of 10.
                if (msg.arg2 != 10) {
                    progressDialog.setProgress(msg.arg1);
                }
            } else if (msg.what == Finish) {
                progressDialog.dismiss();
            } else if (msg.what == 100) {
                String totalTime = String.format("%s", FileUtils.formetFileSize(fileLength));
                tvRecordHint.setText(totalTime);
                sendEmptyMessageDelayed(100, 1000);
            }

        }
    };

    /**
     * Each call builds a new dialog; only MODE_CUSTOM shows the ad view and starts the dialog's
     * own progress over total.
     */
    public void showDialog(String msg, int total, int mode) {
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setProgressTotal(msg, total);
        // Any other mode relies on Progress messages to move the bar.
        if (mode == Denoise.MODE_CUSTOM) {
            progressDialog.showAdView();
            progressDialog.startProgress(total);
        }
        // Both cancel paths show the same toast and stop the DenoiseManager run, so no
        // onSaveSuccess is expected after a cancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UIUtils.showToastLong(R.string.cancelled);
                denoiseManager.stopPlayAudio();
            }
        });
        progressDialog.setCustomProgressDialogCancel(new CustomProgressDialog.CustomProgressDialogCancel() {
            @Override
            public void onCancel() {
                UIUtils.showToastLong(R.string.cancelled);
                denoiseManager.stopPlayAudio();
            }
        });

        if (!progressDialog.isShowing())
            progressDialog.show();
    }


    /**
     * Denoise work and video playback are stopped before super tears the view down, while
     * denoiseManager and videoView are still set.
     */
    @Override
    public void onDestroyView() {
        if (null != denoiseManager) {
            denoiseManager.stopPlayAudio();
        }
        if (null != videoView) {
            videoView.release();
        }
        super.onDestroyView();

    }

    @Override
    public void onStopPlay() {

    }
}
