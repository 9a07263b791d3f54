/*
 * Lets the user pick noise-reduction and effect options for one recording, audition the original
 * or processed audio, and save the processed result as a new record. The option state lives in
 * plain fields (mode, level, effect, reverbLevel, effectLevel) that the radio and seek-bar
 * listeners update. setParamsAndPlay copies these fields into a shared DenoiseManager.Params
 * before each play or save call. DenoiseManager reports progress and playback through callbacks;
 * some go through runOnUiThread and the rest through mHandler, whose messages drive the progress
 * dialog. A finished save is converted to MP3 and stored as a new RecordEntity before the activity
 * returns RESULT_OK.
 */
package com.talralor.audiouapp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.DBManage;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.denoise.DenoiseManager;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.encode.model.AudioFormat;
import com.talralor.audiouapp.utils.AudioConverter;
import com.talralor.audiouapp.view.weiget.CustomProgressDialog;
import com.talralor.audiouapp.view.weiget.CustomRadio;
import com.talralor.audiouapp.view.weiget.DenoisePlayView;
import com.talralor.library.base.BaseActivity;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;

/**
 * Acts as the listener for its own radios, seek bars and DenoiseManager callbacks, so every UI and
 * processing event ends up changing the fields below.
 */
public class DenoiseActivity extends BaseActivity<RxPresenter> implements CustomRadio.CustomRadioCheckListener, DenoiseManager.DenoisePlayBack, OnSeekChangeListener {

    @BindView(R.id.typeCns)
    CustomRadio typeCns;
    @BindView(R.id.typeAIns)
    CustomRadio typeAIns;
    @BindView(R.id.cnsSeekBar)
    IndicatorSeekBar cnsSeekBar;
    @BindView(R.id.typeBam)
    CustomRadio typeBam;
    @BindView(R.id.typeExciter)
    CustomRadio typeExciter;
    @BindView(R.id.effectsSeekBar)
    IndicatorSeekBar effectsSeekBar;
    @BindView(R.id.reverbSeekBar)
    IndicatorSeekBar reverbSeekBar;
    @BindView(R.id.typeRnn)
    CustomRadio typeRnn;
    @BindView(R.id.view_bottom)
    View viewBottom;
    @BindView(R.id.playView)
    DenoisePlayView playView;

    @BindViews(value = {R.id.tabBtn1, R.id.tabBtn2, R.id.tabBtn3})
    TextView[] tabBtns;
    /**
     * Noise-reduction mode: 0 means none, otherwise Denoise.MODE_CNS or MODE_CUSTOM; typeCns and
     * typeAIns keep at most one of these set.
     */
    private int mode = 0;
    /**
     * CNS strength from cnsSeekBar; initData replaces this default with 20.
     */
    private int level = 10;
    /**
     * Effect mode (MODE_BAM or MODE_EXCITER), or -1 for no effect; playAudio and saveFile test
     * against -1.
     */
    private int effect = -1;
    /**
     * Above 0 also turns reverb on in setParamsAndPlay, so 0 means reverb off.
     */
    private int reverbLevel = 0;
    private int effectLevel = 0;
    private CustomProgressDialog progressDialog;
    private RecordEntity originEntity;
    /**
     * Last status passed to setPlayStatus; playAudio checks it before allowing AI playback of the
     * processed sound.
     */
    private boolean isPlay;
    /**
     * 0 = idle, 1 = original playing, 2 = processed playing, 3 = saving; onStopPlay resets it to
     * 0.
     */
    private int playIndex;
    private DenoiseManager.Params params;
    private DenoiseManager denoiseManager;
    /**
     * Number appended to the output file name; it is written back to the source entity only after
     * the MP3 is stored, so each save uses the next number.
     */
    private int index;
    /**
     * When true, onViewClicked ignores clicks; it stays true for one second after each accepted
     * click.
     */
    private boolean isEnable;

    /**
     * Uses request code 2000, so the calling fragment gets the RESULT_OK that converMp3 sets after
     * a save.
     */
    public static void start(Fragment fragment, RecordEntity entity){
        Intent intent=new Intent(fragment.getActivity(),DenoiseActivity.class);
        intent.putExtra("originEntity",entity);
        fragment.startActivityForResult(intent,2000);
    }

    @Override
    protected void initView() {
        super.initView();
        // Pre-selects CNS, which matches the mode that initData sets.
        typeCns.setSelected(true);
    }

    @Override
    protected void initListener() {
        typeCns.setCustomRadioCheckListener(this);
        typeAIns.setCustomRadioCheckListener(this);
        typeBam.setCustomRadioCheckListener(this);
        typeExciter.setCustomRadioCheckListener(this);
        cnsSeekBar.setOnSeekChangeListener(this);
        effectsSeekBar.setOnSeekChangeListener(this);
        reverbSeekBar.setOnSeekChangeListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_denoise;
    }

    @Override
    protected RxPresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        // Without an entity there is nothing to process, so the activity shows a toast and closes
        // before any field is set up.
        originEntity = (RecordEntity) getIntent().getSerializableExtra("originEntity");
        if(originEntity == null){
            UIUtils.showToastLong("文件不存在！");
            finish();
            return;
        }
        params = new DenoiseManager.Params();
        // Sets CNS at level 20 to match the pre-selected radio, overriding the field defaults of 0
        // and 10.
        mode=Denoise.MODE_CNS;
        level=20;
        params.setFilePath(originEntity.getOriginPath());
        // Example: an entity named "rec" with index 2 gives the output name "rec_3".
        index=originEntity.getIndex()+1;
        params.setFileName(originEntity.getName()+"_"+index);

        denoiseManager = new DenoiseManager();
        denoiseManager.setDenoisePlayBack(this);

        //待播放和处理音频文件为非wav格式时，转换为wav格式
        if(originEntity.getOriginPath()==null)
            AudioConverter.getInstance().setFormat(AudioFormat.WAV)
                    .converter(originEntity.getPath(), new AudioConverter.AudioConverterListener() {
                        @Override
                        public void onSuccess(String wavPath) {

                            // The WAV path is stored both in params and on the entity, so later
                            // sessions skip the conversion. Until this runs, params has no file
                            // path and setParamsAndPlay shows the file-is-empty toast.
                            params.setFilePath(wavPath);
                            originEntity.setOriginPath(wavPath);
                            originEntity.update(originEntity.getId());
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
    }

    @OnClick({R.id.tabBtn1, R.id.tabBtn2, R.id.tabBtn3})
    public void onViewClicked(View view) {
        // Guard against rapid repeat clicks; the runnable posted below clears it after 1000 ms.
        if(isEnable){
            return;
        }
        isEnable = true;
        switch (view.getId()) {
            case R.id.tabBtn1:
                checkPlay(1);//播放原始声音
                break;
            case R.id.tabBtn2:
                checkPlay(2);//播放降噪后声音
                break;
            case R.id.tabBtn3:
                saveFile();
                break;
        }
        changeButton();
         // The delay is posted on the first button only because any attached view can carry the
         // reset runnable.
         tabBtns[0].postDelayed(new Runnable() {
             @Override
             public void run() {
                 isEnable=false;
             }
         },1000);

    }

    /**
     * 设置播按钮的状态,如果点击的是存储按钮，更改存储按钮
     */
    private void changeButton() {

        // Clears every button first, then highlights the one that playIndex points to; 0 leaves
        // all of them cleared.
        for(int i = 0; i < tabBtns.length; i++){
            tabBtns[i].setSelected(false);
            tabBtns[i].setTextColor(UIUtils.getColor(R.color.white));
        }

        if(playIndex == 1){
            tabBtns[0].setSelected(true);
            tabBtns[0].setTextColor(UIUtils.getColor(R.color.white));
        }else if(playIndex == 2){
            tabBtns[1].setSelected(true);
            tabBtns[1].setTextColor(UIUtils.getColor(R.color.white));
        }else if(playIndex == 3){
            tabBtns[2].setSelected(true);
            tabBtns[2].setTextColor(UIUtils.getColor(R.color.white));
        }
    }

    /**
     * 状态发生改变，将记录的状态改变，播放状态和停止状态
     * 停止状态则播放音频，播放状态则停止音频
     */
    private void checkPlay(int i){
        // Toggle logic. Example: if playIndex is 1 and i is 1, the audio only stops; if i is 2, it
        // stops and then plays the processed version.
        if(playIndex == 0){
            playAudio(i);
        }else{
            // Read before stopPlayAudio, because onStopPlay later resets playIndex to 0.
            boolean playSame = playIndex == i;
            denoiseManager.stopPlayAudio();
            if(!playSame){
                //播放不同音频，则播放选中的音频
                playAudio(i);
            }
        }
    }

    /**
     * 播放原始/降噪后
     * 播放前判断是否选择了处理
     * @param index  播放哪个
     */
    private void playAudio(int index) {
        // Index 1 always plays the raw file. Any other index applies processing when mode, effect
        // or reverb is set; for example mode 0, effect -1 and reverb 0 give false.
        if(index == 1){
            params.setEnableDenoise(false);
        }else{
            params.setEnableDenoise(mode > 0 || effect != -1 || reverbLevel > 0);
            if(index == 2){
                // In AI mode, the processed sound can only be auditioned while isPlay is true;
                // otherwise the method shows a hint and returns.
                if(mode == Denoise.MODE_CUSTOM && !isPlay){
                    UIUtils.showToastLong(UIUtils.getString(R.string.ai_denoise_hint));
                    return;
                }
                // With no denoise, effect, blank-skipping or reverb selected there is nothing to
                // hear, so playback is refused.
                if(mode == 0){
                    if(effect == -1 && !typeRnn.isSelected() && reverbLevel == 0) {
                        UIUtils.showToastLong(UIUtils.getString(R.string.no_select_denoise));
                        return;
                    }
                }
            }
        }

        // Marks this as a preview, not a save; saveFile sets the flag to true on the same shared
        // params.
        params.setSaveFile(false);
        playIndex = index;
        setParamsAndPlay();
    }

    /**
     * 保存文件
     */
    private void saveFile() {
        // Uses the same "nothing selected" check as playAudio, so an unprocessed copy is never
        // saved.
        if(mode == 0){
            if(effect == -1 && !typeRnn.isSelected() && reverbLevel == 0){
                UIUtils.showToastLong(UIUtils.getString(R.string.no_select_denoise));
                return;
            }
        }
        // Stops any audition first, so the shared params are only used by the save run.
        denoiseManager.stopPlayAudio();
        params.setEnableDenoise(mode > 0 || effect != -1 || reverbLevel > 0);
        params.setSaveFile(true);
        setParamsAndPlay();
        // Set after the call, so setPlayStatus callbacks from this save update the save button.
        playIndex = 3;

        if(mode == Denoise.MODE_CUSTOM ){
            App.upEvent(getBaseActivity(),"EVENT_AI_SAVE_BT");
        }else if(mode == Denoise.MODE_CNS){
            App.upEvent(getBaseActivity(),"EVENT_FS_SAVE_BT");
        }
    }

    @Override
    public void onCheckChanged(View view, boolean check) {
        switch (view.getId()) {
            case R.id.typeCns:
                // CNS and AI are exclusive: selecting one clears the other radio; unchecking sets
                // mode back to 0. The level bar is only visible for CNS.
                mode = check ? Denoise.MODE_CNS : 0;
                cnsSeekBar.setVisibility(check ? View.VISIBLE : View.GONE);
                typeAIns.setSelected(false);
                break;
            case R.id.typeAIns:
                mode = check ? Denoise.MODE_CUSTOM : 0;
                cnsSeekBar.setVisibility(View.GONE);
                typeCns.setSelected(false);
                break;
            case R.id.typeBam:
                // Bass and exciter share one effect slot and clear each other in the same way.
                effect = check ? Denoise.MODE_BAM : -1;
                typeExciter.setSelected(false);
                break;
            case R.id.typeExciter:
                effect = check ? Denoise.MODE_EXCITER : -1;
                typeBam.setSelected(false);
                break;
        }
    }

    /**
     * 设置降噪播放的参数
     */
    private void setParamsAndPlay() {
        // Every play or save rebuilds the params from the current fields, so changes to the
        // options take effect on the next call.
        params.setModel(mode);
        params.setLevel(level);
        params.setEffect(effect);
        // typeRnn has no change listener; its selected state is read here and passed as the
        // blank-skip flag.
        params.setEmpty(typeRnn.isSelected());
        params.setOpenReverb(reverbLevel > 0);
        params.setReverbLevel(reverbLevel);
        params.setEffectLevel(effectLevel);

        // Both path checks run after the params are filled, so a failed check only shows a toast
        // and nothing is played.
        if(TextUtils.isEmpty(params.getFilePath())){
            UIUtils.showToastLong(UIUtils.getString(R.string.file_is_empty));
            return;
        }

        File file=new File(params.getFilePath());
        if(!file.exists()){
            UIUtils.showToastLong(UIUtils.getString(R.string.file_does_not_exist));
            return;
        }

        // The same call handles preview and save; the saveFile flag set earlier decides which
        // happens.
        denoiseManager.playDenoiseAudio(params);
    }

    /**
     * 改变按钮点击的状态
     */
    public void setPlayStatus(boolean status) {
        // Only the button that matches playIndex changes. Buttons 1 and 2 switch between a stop
        // label and their audition label; the save button only changes colour and selection.
        this.isPlay = status;

        if(playIndex == 1){
            if(tabBtns[0] !=null ){
                tabBtns[0].setText(UIUtils.getString(status ? R.string.stop_audition : R.string.audition_original_sound));
                tabBtns[0].setTextColor(status ? UIUtils.getColor(R.color.colorAccent) : UIUtils.getColor(R.color.white));
                tabBtns[0].setSelected(status);
            }

        }else if(playIndex == 2){
            if( tabBtns[1] != null){
                tabBtns[1].setText(UIUtils.getString(status ? R.string.stop_audition : R.string.audition_denoise_sound));
                tabBtns[1].setTextColor(status ? UIUtils.getColor(R.color.colorAccent) : UIUtils.getColor(R.color.white));
                tabBtns[1].setSelected(status);
            }

        }else if(playIndex == 3){
            if( tabBtns[2] != null){
                tabBtns[2].setSelected(status);
                tabBtns[2].setTextColor(status ? UIUtils.getColor(R.color.colorAccent) : UIUtils.getColor(R.color.white));
            }
        }
    }

    /**
     * Message codes for mHandler: start (opens the dialog), progress, and finish (dismisses it).
     */
    private int Start=0x12c;
    private int Progress=0x12d;
    private int Finish=0x12e;

    /**
     * 显示空白段开始
     */
    public void onStartEmpty(int totalEmpty) {
        // Sent through mHandler so that showDialog runs on the thread that owns the handler. arg2
        // stays 0, so showDialog applies neither the AI nor the CNS extras.
        Message message=mHandler.obtainMessage();
        message.what=Start;
        message.arg1=totalEmpty;
        message.obj= UIUtils.getString(R.string.skip_blank_tone);
        mHandler.sendMessage(message);
    }

    /**
     * 显示空白段进度
     */
    public void onEmptyProgress(int at) {
        Message message=mHandler.obtainMessage();
        message.what=Progress;
        message.arg1=at;
        // arg2 is the mode slot that the Progress branch checks before it updates the dialog.
        message.arg2=1;
        mHandler.sendMessage(message);
    }

    /**
     * 显示空白段结束
     */
    public void onFinishEmpty() {
        mHandler.sendEmptyMessage(Finish);
    }

    /**
     * 显示保存文件开始
     */
    public void onStartSave(int totalLength,int mode,int rnnNum) {
        Message message=mHandler.obtainMessage();
        message.what=Start;
        // In AI mode the total is scaled by the pass count. Example: totalLength 1000 with rnnNum
        // 3 gives a dialog total of 3000.
        message.arg1=mode==Denoise.MODE_CUSTOM?totalLength*rnnNum:totalLength;
        message.arg2=mode;
        message.obj=UIUtils.getString(R.string.audio_processing);
        mHandler.sendMessage(message);
    }

    /**
     * 显示保存文件进度
     */
    public void onSaveProgress(int at,int mode) {
        Message message=mHandler.obtainMessage();
        message.what=Progress;
        message.arg1=at;
        message.arg2=mode;
        mHandler.sendMessage(message);
    }

    /**
     * Dismisses the dialog directly, with no UI-thread hop.
     */
    public void onProgressFinish() {
        if(progressDialog != null ){
            progressDialog.dismiss();
        }
    }

    /**
     * 保存成功
     */
    @Override
    public void onSaveSuccess(final String path) {
        // The title change is run on the UI thread, but the MP3 conversion below starts on the
        // calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setProgressTitle(UIUtils.getString(R.string.file_saving));
                }
            }
        });
        // Passes the activity's current mode, not the mode at the time of the save, as the denoise
        // type stored on the record.
        converMp3(path,mode);
    }

    /**
     * 将wav格式的音频文件转换成mp3格式
     * @param originPath  原始音频
     */
    private void converMp3(String originPath,final int denoise) {
        //保存完成 更新原始文件转换的音频文件路径和处理的参数
        if(denoise == Denoise.MODE_CNS)
            App.upEvent(this,"EVENT_FS_SAVE_BT");
        else
            App.upEvent(this,"EVENT_AI_SAVE_BT");

        // Blank-skip saves send an extra analytics event on top of the mode event.
        if(params.isEmpty()){
            App.upEvent(this,"EVENT_BLANK_SAVE_BT");
        }
        final RecordEntity recordEntity=new RecordEntity();
        recordEntity.setOriginPath(originPath);
        recordEntity.setDenoise(denoise);
        // Sets the flag to 1 when blank skipping was used; otherwise it copies the source entity's
        // value.
        recordEntity.setIsRnn(params.isEmpty()?1:0);
        if(!params.isEmpty())
            recordEntity.setIsRnn(originEntity.getIsRnn());

        // The original entity and the database change only after MP3 conversion succeeds; on
        // failure only the dialog closes, and the saved WAV is left as it is.
        AudioConverter.getInstance().setFormat(AudioFormat.MP3)
                .converter(originPath, new AudioConverter.AudioConverterListener() {
                    @Override
                    public void onSuccess(String mp3Path) {
                        // Saves the incremented index so that the next save from this recording
                        // gets a new file-name suffix.
                        originEntity.setIndex(index);
                        originEntity.update(originEntity.getId());

                        recordEntity.setPath(mp3Path);
                        recordEntity.setIsNew(1);
                        DBManage.addRecord(recordEntity,true);

                        RxBus.get().post("list_refresh");

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // The caller started this with request code 2000 and reads this result to
                        // refresh.
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        // Dismissal is moved to the UI thread because the converter callback's
                        // thread is not fixed here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onStartPlay() {
        // The null check covers callbacks that arrive after unbinding has cleared the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(playView != null){
                    playView.showView();
                    setPlayStatus(true);
                }
            }
        });
    }

    @Override
    public void onStartPlayCountdown(final int totalEmpty, final boolean isPlaying) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(playView != null){
                    playView.startCountdown(totalEmpty, isPlaying);
                }
            }
        });
    }

    @Override
    public void onStopPlay() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(playView != null){
                    playView.setVisibility(View.GONE);
                    playView.stopCountdown();
                    setPlayStatus(false);
                    // Resetting to 0 makes the next checkPlay start fresh instead of toggling.
                    playIndex = 0;
                }
            }
        });
    }

    public void showDialog(String title,int total, final int mode) {

        // A new dialog is built on each start message; its cancel paths stop processing, and the
        // explicit cancel button also tells the manager to delete the partial file.
        progressDialog=new CustomProgressDialog(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UIUtils.showToastLong(getString(R.string.cancelled));
                denoiseManager.stopPlayAudio();
            }
        });
        progressDialog.setCustomProgressDialogCancel(new CustomProgressDialog.CustomProgressDialogCancel() {
            @Override
            public void onCancel() {
                if(mode==Denoise.MODE_CUSTOM)App.upEvent(DenoiseActivity.this,"EVENT_AI_CANCEL_BT");
                UIUtils.showToastLong(getString(R.string.cancelled));
                denoiseManager.stopPlayAudio();
                denoiseManager.cancelDeleteFile();
            }
        });
        progressDialog.setProgressTotal(title,total);
        // AI mode shows the ad view and has the dialog drive its own progress over the total. CNS
        // shows the ad view only for long jobs; for example a total of 6000 qualifies and 5000
        // does not.
        if(mode == Denoise.MODE_CUSTOM){
            progressDialog.showAdView();
            progressDialog.startProgress(total);
        }else if(mode==Denoise.MODE_CNS&&total>5000){
            progressDialog.showAdView();
        }
        // Skips show() while the activity is finishing.
        if(!progressDialog.isShowing()&&!isFinishing())progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and closes the dialog before teardown, so later callbacks have less to
        // touch.
        if(denoiseManager != null){
            denoiseManager.stopPlayAudio();

        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSeeking(SeekParams seekParams) {

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        L.i("zgy", "stop:" + seekBar.getProgress());
        // Values are stored only when the touch ends and are used on the next play or save; the
        // bar's id decides which field gets the value.
        int barLevel = seekBar.getProgress();

        if(seekBar.getId() == R.id.cnsSeekBar)
            level = barLevel;
        else if(seekBar.getId() == R.id.effectsSeekBar)
            effectLevel = barLevel;
        else if(seekBar.getId() == R.id.reverbSeekBar)
            reverbLevel = barLevel;
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity and
     * serialises dialog updates sent from the DenoiseManager callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the total or the current position, arg2 the mode, and obj the dialog
            // title for Start messages.
            if(msg.what==Start){
                String message = (String) msg.obj;
                showDialog(message,msg.arg1,msg.arg2);
            }else if(msg.what==Progress){
                // AI mode drives its own progress after startProgress
                if(msg.arg2!=Denoise.MODE_CUSTOM)
                progressDialog.setProgress(msg.arg1);
            }else if(msg.what==Finish){
                progressDialog.dismiss();
            }
        }
    };
}
