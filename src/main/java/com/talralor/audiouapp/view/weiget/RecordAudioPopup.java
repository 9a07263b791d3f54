/*
 * Bottom popup that records audio, can stream it to a speech recogniser, and lists the recognised
 * text while recording. The record button moves the shared AudioRecorder between not ready,
 * recording and paused, and the recorder calls onStatus back, which updates the icon, timer and
 * the finish and cancel buttons on the UI thread. Audio chunks come in through recordOfByte and go
 * to the AsrWebSocket while auto-text is on, and its results come back through onTextData.
 * Finishing saves an AudioInfoTable row and tells the RecordAudioPopupListener, with MODE, read
 * from the cached "RecordType", deciding whether the plain file or the denoised file ends the
 * recording.
 */
package com.talralor.audiouapp.view.weiget;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.db.AudioTextTable;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.iot.ws.AsrWebSocket;
import com.talralor.audiouapp.model.record.AudioRecorder;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.record.RecordFinishListener;
import com.talralor.audiouapp.model.record.RecordStatusListener;
import com.talralor.audiouapp.model.record.RecordStreamListener;
import com.talralor.audiouapp.model.record.Status;
import com.talralor.audiouapp.utils.MediaUtil;
import com.talralor.audiouapp.view.activity.SettingRecordActivity;
import com.talralor.audiouapp.view.adapter.TextListAdapter;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;
import com.talralor.library.utils.AdaptScreenUtils;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class RecordAudioPopup extends BasePopupWindow implements RecordStreamListener, AsrWebSocket.AsrWebSocketListener, RecordStatusListener {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btnClose)
    TextView btnClose;
    @BindView(R.id.btnRecordType)
    TextView btnRecordType;
    @BindView(R.id.digitalTimer)
    DigitalTimer digitalTimer;
    @BindView(R.id.wavesfv)
    WaveSurfaceView waveSfv;
    @BindView(R.id.btnRecord)
    View btnRecord;
    @BindView(R.id.recordButtonImage)
    ImageView recordButtonImage;
    @BindView(R.id.btnFinishRecord)
    View btnFinishRecord;
    @BindView(R.id.btnCancelRecord)
    View btnCancelRecord;
    @BindView(R.id.isAutoTextSwitch)
    SwitchButton isAutoTextSwitch;
    @BindView(R.id.isAutoTextTv)
    TextView isAutoTextTv;
    @BindView(R.id.textList)
    RecyclerView textList;
    /**
     * Time-based name made fresh for each recording and passed to the recorder.
     */
    private String fileName;
    /**
     * Read when a recording starts, to decide whether to open the socket, and for every audio
     * chunk, to decide whether to forward it.
     */
    private boolean isOpenAutoText = true;
    /**
     * Kept as one instance so onTextData can post the same list refresh to the UI thread each
     * time.
     */
    private Runnable updateUIRunnable;
    private TextListAdapter textListAdapter;
    /**
     * Created anew on every start, even with auto-text off, so finish and cancel can always close
     * it; those buttons only appear once recording has started.
     */
    private AsrWebSocket asrWebSocket;


    private RecordAudioPopupListener recordAudioPopupListener;

    public RecordAudioPopup(Context context, RecordAudioPopupListener recordAudioPopupListener) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        // Neither back nor an outside tap can dismiss, so while recording the popup ends only
        // through finish or cancel, since close is hidden at start.
        setBackPressEnable(false);
        setOutSideDismiss(false);
        this.recordAudioPopupListener = recordAudioPopupListener;
        // The content view is built in super(), before the field initialiser sets isOpenAutoText.
        isAutoTextSwitch.setChecked(isOpenAutoText);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_record_audio);
        // Must run before initView, which uses the bound fields; binding also routes the five
        // buttons to btnRecordClick.
        ButterKnife.bind(this, view);
        initView();
        initData();

        return view;
    }

    protected void initView() {
        // Finish and cancel are only shown while recording
        btnCancelRecord.setVisibility(View.GONE);
        btnFinishRecord.setVisibility(View.GONE);
        String type = "";
        // The cached value is an int stored as text; a non-numeric value makes parseInt throw.
        // With no cached value the button keeps its layout text.
        String recordType = CacheUtils.getInstance().getString("RecordType");
        if (recordType != null) {
            MODE = Integer.parseInt(recordType);
            // Any mode other than DSP or AINS is labelled CNS.
            if (MODE == Denoise.MODE_DSP) type = "DSP";
            else if (MODE == Denoise.MODE_AINS) type = "AINS";
            else type = "CNS";
            btnRecordType.setText(String.format("已开启 %s模式 进行录音优化", type));
        }
        textListAdapter = new TextListAdapter(new ArrayList<>());
        textList.setLayoutManager(new LinearLayoutManager(getContext()));
        textList.setAdapter(textListAdapter);
        // Refreshes the whole list, because onTextData may remove the last item as well as add
        // one.
        updateUIRunnable = () -> textListAdapter.notifyDataSetChanged();
        isAutoTextSwitch.setOnCheckedChangeListener((button, checked) -> isOpenAutoText = checked);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Shared by both timer animations so the reset translation returns exactly to 0.
     */
    private int moveHeight = AdaptScreenUtils.pt2Px(75);

    /**
     * Moves the timer up and shrinks it, then shows the waveform.
     */

    public void moveTimerView() {
        // The timer rises moveHeight pixels and shrinks to 80% over 500 ms; resetTimerView plays
        // the same values in reverse.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(digitalTimer, "translationY", 0, -moveHeight);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(digitalTimer, "scaleX", 1.0f, 0.8f);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(digitalTimer, "scaleY", 1.0f, 0.8f);
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(objectAnimator1, objectAnimator2, objectAnimator3);
        animator.setDuration(500);
        animator.start();
        // Runs as soon as the animation starts, because start() does not wait for it to end.
        waveSfv.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the timer back to its original size and place, then hides the waveform.
     */

    public void resetTimerView() {
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(digitalTimer, "translationY", -moveHeight, 0);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(digitalTimer, "scaleX", 0.8f, 1.0f);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(digitalTimer, "scaleY", 0.8f, 1.0f);
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(objectAnimator1, objectAnimator2, objectAnimator3);
        animator.setDuration(500);
        animator.start();
        if (waveSfv != null) {
            waveSfv.setVisibility(View.GONE);
        }
    }


    protected void initData() {
        // Passing false only asks for permissions up front; recording starts only when the record
        // button passes true.
        checkPermission(false);
    }


    // Denoise mode from the record settings, -1 when none is set
    private int MODE= -1;

    /**
     * Reads the cache again on every start, so a mode changed through btnRecordType applies to the
     * next recording.
     */
    private void startRecord() {
        String recordType = CacheUtils.getInstance().getString("RecordType");
        if (recordType != null) {
            MODE = Integer.parseInt(recordType);
        }
        moveTimerView();

        fileName = FileUtils.getTimeFileName();
        SettingTable settingTable = new SettingTable();
        settingTable.setDenoise(MODE);
        AudioRecorder.getInstance().createDefaultAudio(fileName, false, settingTable);
        // A new socket per recording; it is opened only when auto-text is on at this moment.
        asrWebSocket = new AsrWebSocket(this);
        if (isOpenAutoText) {
            asrWebSocket.startSocket();
        }
        AudioRecorder.getInstance().setRecordStatusListener(this);
        AudioRecorder.getInstance().startRecord(waveSfv, this);

        // Once recording starts, finish and cancel are the only ways out.
        btnClose.setVisibility(View.GONE);
    }


    /**
     * Handles the record, finish, cancel, close and record type buttons.
     *
     * @param view
     */
    @OnClick({R.id.btnRecord, R.id.btnFinishRecord, R.id.btnCancelRecord, R.id.btnClose, R.id.btnRecordType})
    public void btnRecordClick(View view) {
        if (R.id.btnRecord == view.getId()) {
            // Kept disabled for 300 ms so a quick double tap cannot, for example, pause and resume
            // in one go. Statuses other than not ready, recording and paused only go through this
            // delay.
            btnRecord.setEnabled(false);
            Status status = AudioRecorder.getInstance().getStatus();
            if (status == Status.STATUS_NO_READY) {
                // Not started yet: request permissions, then start
                checkPermission(true);
            } else if (status == Status.STATUS_START) {
                pauseRecord();
            } else if (status == Status.STATUS_PAUSE) {
                continueRecord();
            }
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

        } else if (view.getId() == R.id.btnClose) {
            dismiss();
        } else if (view.getId() == R.id.btnRecordType) {
            // Opens the screen where the cached "RecordType" is chosen.
            SettingRecordActivity.start(getContext());
        }
    }

    /**
     * With denoising (MODE above -1) onStartSave is reported at once and onFinish waits for
     * onDenoiseFileSuccess; with MODE -1, onFinish comes from onRecordFileSuccess instead.
     */
    private void finishRecord() {
        if (MODE > -1) {
            recordAudioPopupListener.onStartSave();

        }
        AudioRecorder.getInstance().stopRecord(new RecordFinishListener() {
            @Override
            public void onRecordFileSuccess(String path) {
                AudioInfoTable audioInfo = new AudioInfoTable();
                audioInfo.setName(FileUtils.getFileName(path));
                audioInfo.setPath(path);
                // The stored duration is measured from the written file, and both log lines print
                // that same value.
                int audioTime = MediaUtil.getAudioTime(path);
                audioInfo.setDuration(audioTime);
                L.i("zgy","录音计时(ms)："+audioInfo.getDuration());
                L.i("zgy","文件时长(ms)："+audioTime);
                audioInfo.save();
                // Without denoising the recording is finished here
                if (MODE == -1) {
                    recordAudioPopupListener.onFinish();

                }

            }

            @Override
            public void onDenoiseFileSuccess(String path, String dPath, int status) {
                AudioInfoTable audioInfo = new AudioInfoTable();
                audioInfo.setName(FileUtils.getFileName2());
                audioInfo.setPath(path);
                audioInfo.setDenoise(MODE);
                int audioTime = MediaUtil.getAudioTime(path);
                audioInfo.setDuration(audioTime);
                audioInfo.save();
                // The socket is closed here, once the denoised file is saved.
                asrWebSocket.closeSocket();
                recordAudioPopupListener.onFinish();
            }
        });
        // Dismisses right away without waiting for the callbacks above, which still use the
        // listener and MODE afterwards.
        this.dismiss();
    }

    private void pauseRecord() {
        AudioRecorder.getInstance().pauseRecord();
    }

    private void continueRecord() {
        // Resuming goes through the same startRecord call as the first start, with the same
        // waveform view and stream listener.
        AudioRecorder.getInstance().startRecord(waveSfv, this);
    }


    private void cancelRecord() {
        // Stops the recorder through canel() before closing the socket and the popup.
        AudioRecorder.getInstance().canel();
        asrWebSocket.closeSocket();
        dismiss();
    }


    @Override
    public void recordOfByte(byte[] data, int begin, int end) {

        // Called with each recorded chunk; the whole buffer is forwarded.
        if (isOpenAutoText) {
            asrWebSocket.setData(data);
        }

    }

    // Text recognised from the recording
    @Override
    public void onTextData(AudioTextTable audioTextTable) {
        // Entries without a type are never added, so getType() of the last stored entry is never
        // null below.
        if (audioTextTable == null) return;
        if (audioTextTable.getType() == null) return;
        List<AudioTextTable> data = textListAdapter.getData();
        if (data.size() > 0) {
            // A "variable" entry is a provisional result that the next one replaces. Example: with
            // [A, B] where B is variable, a new C leaves [A, C].
            if (data.get(data.size() - 1).getType().equals("variable")) {
                data.remove(data.size() - 1);
            }
        }
        L.i("zgy", "添加内容===");
        data.add(audioTextTable);
        // The list is refreshed on the UI thread, as this callback may come from another thread.
        getContext().runOnUiThread(updateUIRunnable);
    }

    private void showCancelDialog() {
        // A running recording is paused first so nothing is recorded while the dialog is open.
        // The dialog cannot be cancelled, so one of its two buttons always either resumes it or
        // cancels. One the user had paused stays paused.
        final boolean recording = AudioRecorder.getInstance().getStatus() == Status.STATUS_START;
        if (recording) {
            pauseRecord();
        }
        new AlertDialog.Builder(getContext())
                .setMessage("是否取消录音，取消将删除当前录音文件")
                .setCancelable(false)
                .setNegativeButton("确认取消", (dialogInterface, i) -> {
                    cancelRecord();
                }).setPositiveButton("继续录音", (dialogInterface, i) -> {
            if (recording) {
                continueRecord();
            }
        }).show();

    }

    @Override
    public void onStatus(Status status) {
        // The recorder may report from its own thread, so every view change is posted to the UI
        // thread.
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean record = status == Status.STATUS_START;
                // Pause icon while recording, start icon otherwise
                recordButtonImage.setImageResource(record ? R.drawable.ic_record_pause : R.drawable.ic_record_start);
                // STATUS_NO_READY only sets the icon; stop and cancel hide the buttons, stop the
                // timer and move it back into place.
                switch (status) {
                    case STATUS_START:
                        btnFinishRecord.setVisibility(View.VISIBLE);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                        digitalTimer.start();
                        break;
                    case STATUS_PAUSE:
                        btnFinishRecord.setVisibility(View.VISIBLE);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                        digitalTimer.pause();
                        break;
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


    // Requests the recording permissions and starts recording if asked by the user
    private void checkPermission(boolean isUser) {
        // RxPermissions emits one value, true only when all four permissions are granted.
        new RxPermissions(getContext())
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            if (isUser) {
                                startRecord();
                            }
                        } else {
                            // Permission denied
                            UIUtils.showToastLong("权限被拒绝");
                        }
                    }
                });
    }


    @Override
    protected Animation onCreateShowAnimation() {
        // Show and dismiss use mirrored values (1 to 0, then 0 to 1), so the popup leaves the way
        // it came in.
        return getTranslateVerticalAnimation(1, 0, 100);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 100);
    }


    /**
     * onStartSave is only called when denoising is on; onFinish follows once the recording's row
     * has been saved.
     */
    public interface RecordAudioPopupListener {
        void onFinish();

        void onStartSave();
    }
}
