/*
 * Lists recorded audio entries and lets the user play, seek, search, filter, delete, import and
 * denoise them. All rows share one MediaPlayer. Tapping a row's child view loads that row's file
 * (initAudio), and play() toggles start and pause. While it plays, mHandler polls the position
 * every seekCount ms and copies it into the row model so the adapter redraws that row.
 * DenoiseManager callbacks post Start, Progress and Finish messages to mHandler, so the progress
 * dialog is driven from the handler's thread. Imported files become new table rows, with non-WAV
 * files converted first, and the list is reloaded afterwards.
 */
package com.talralor.audiouapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.denoise.DenoiseManager;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.encode.model.AudioFormat;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.presenter.RecordListPresenter;
import com.talralor.audiouapp.utils.AudioConverter;
import com.talralor.audiouapp.utils.MediaUtil;
import com.talralor.audiouapp.utils.Util;
import com.talralor.audiouapp.view.adapter.RecordListAdapter;
import com.talralor.audiouapp.view.interfaces.RecordListView;
import com.talralor.audiouapp.view.weiget.CustomProgressDialog;
import com.talralor.audiouapp.view.weiget.DenoisePopup;
import com.talralor.audiouapp.view.weiget.FilterPopup;
import com.talralor.audiouapp.view.weiget.RecordAudioPopup;
import com.talralor.library.base.BaseListViewActivity;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordListActivity extends BaseListViewActivity<RecordListAdapter, RecordListPresenter>
        implements RecordListView, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, BaseQuickAdapter.OnItemChildClickListener, RecordListAdapter.RecordListAdapterListener,
        MediaPlayer.OnErrorListener, DenoiseManager.DenoisePlayBack, BaseQuickAdapter.OnItemLongClickListener {
    @BindView(R.id.btnSelectAll)
    TextView btnSelectAll;
    @BindView(R.id.deleteView)
    View deleteView;
    @BindView(R.id.btnDeleteView)
    View btnDeleteView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.etSearch)
    EditText etSearch;
    /**
     * Row model whose file is loaded in mediaPlayer; it is null before any tap and after a failed
     * load.
     */
    private AudioInfoTable currentFile;
    /**
     * Adapter index of currentFile, used for every notifyItemChanged so only that row redraws.
     */
    private int currentPosition;
    private MediaPlayer mediaPlayer;
    /**
     * Filter value passed to the presenter; it starts at -1 and is replaced by the FilterPopup
     * choice.
     */
    private int type = -1;
    /**
     * Poll interval in milliseconds for the play message, so 100 gives ten position updates per
     * second.
     */
    private int seekCount = 100;
    private DenoiseManager denoiseManager;
    private DenoisePopup denoisePopup;
    /**
     * Message codes for mHandler: play and playFinish drive position polling, and Start, Progress
     * and Finish drive the progress dialog. They must stay distinct because handleMessage branches
     * on them in order.
     */
    private int play = 200;
    private int playFinish = 201;
    private int Start = 300;
    private int Progress = 301;
    private int Finish = 302;
    private CustomProgressDialog progressDialog;
    private FilterPopup filterPopup;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecordListActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_record_list;
    }

    @Override
    protected RecordListPresenter createPresenter() {
        return new RecordListPresenter(this);
    }

    @Override
    protected RecordListAdapter createAdapter() {
        return new RecordListAdapter(null);
    }

    @Override
    protected void initView() {
        super.initView();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        denoiseManager = new DenoiseManager();
        denoiseManager.setDenoisePlayBack(this);
    }

    /**
     * True while the user drags the seek bar (onSeekStart), so the poll loop does not overwrite
     * the dragged position; onSeek and play() reset it.
     */
    private boolean isChanging;

    /**
     * 初始化音频播放器
     */
    public void initAudio() {
        isChanging = false;
        mHandler.removeMessages(play);
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentFile.getPath());
            // prepare() is synchronous, so the duration can be read right away and onPrepared is
            // never relied on. On IOException no file is loaded: currentFile is cleared, so the
            // file is neither played nor taken as loaded, and a toast says so.
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            // Duration is in milliseconds; the log below divides by 1000, so 83500 prints as 83.
            currentFile.setTotal(duration);
            L.i("audio", "音频路径:" + currentFile.getPath());
            L.i("audio", "音频时长:" + duration/1000);
        } catch (IOException e) {
            e.printStackTrace();
            currentFile = null;
            UIUtils.showToastLong(R.string.load_error);
        }
    }

    /**
     * 设置音频播放的位置
     *
     * @param seekTime 跳转到多少毫秒位置播放
     */
    public void setSeek(int seekTime) {
        if (currentFile != null) {
            currentFile.setCurrent(seekTime);
            adapter.notifyItemChanged(currentPosition);
        }
        mediaPlayer.seekTo(seekTime);
    }


    /**
     * 播放音频
     */
    public void play() {
        //每次点击播放按钮（播放暂停），都要重置
        isChanging = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentFile.setPlayStatus(2);
            mHandler.removeMessages(play);
        } else {
            mediaPlayer.start();
            currentFile.setPlayStatus(1);
            mHandler.sendEmptyMessage(play);
        }
        adapter.notifyItemChanged(currentPosition);
        // The first play of an entry with isNew 0 stores 1, so the save runs once per entry.
        if (currentFile.getIsNew() == 0) {
            currentFile.setIsNew(1);
            currentFile.save();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        refreshLayout.setEnabled(false);
        adapter.setOnItemChildClickListener(this);
        adapter.setListener(this);
        adapter.setOnItemLongClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action reloads the list. The keyboard hides for any action, and
                // returning false leaves default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mPresenter.getRecordFileList(type);
                }
                hideSoftInput(etSearch);
                return false;
            }
        });
    }

    @Override
    protected void onItemClick(Object item, int position) {

    }

    @Override
    protected void requestListData() {
        // The selection is cleared to -1 before reloading so an old index cannot mark a different
        // row.
        adapter.setSelectedPosition(-1);
        mPresenter.getRecordFileList(type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and nulled. Pending play and playFinish messages are dropped
        // next, so no poll reaches the released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(play);
            mHandler.removeMessages(playFinish);
        }
        // A denoise audition or save can only run once the popup was opened; both stop with the
        // screen, and the progress dialog closes.
        if (denoisePopup != null) {
            denoiseManager.stopPlayAudio();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of a file the row returns to status 0, and the poll loop is removed 100 ms
        // later by the playFinish message.
        currentFile.setPlayStatus(0);
        adapter.notifyItemChanged(currentPosition);
        mHandler.sendEmptyMessageDelayed(playFinish, 100);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

             // The play message reschedules itself every seekCount ms until removeMessages(play).
             // It skips the model update while isChanging is set but keeps looping.
             if (msg.what == play) {
                if (!isChanging) {
                    int currentTime = mediaPlayer.getCurrentPosition();
                    L.i("audio","播放进度："+currentTime);
                    currentFile.setCurrent(currentTime);
                    adapter.notifyItemChanged(currentPosition);
                }
                mHandler.sendEmptyMessageDelayed(play, seekCount);
            } else if (msg.what == playFinish) {
                mHandler.removeMessages(play);
            } else if (msg.what == Start) {
                showDialog((String) msg.obj, msg.arg1, msg.arg2);
            } else if (msg.what == Progress) {
                progressDialog.setProgress(msg.arg1);
            } else if (msg.what == Finish) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onProgressFinish() {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        currentPosition = position;
        AudioInfoTable audioInfoTable = this.adapter.getItem(position);

        //当前所操作的播放状态
        if (currentFile != audioInfoTable) {
            if (currentFile != null) {
                currentFile.setPlayStatus(0);
            }
            currentFile = audioInfoTable;
            initAudio();
            this.adapter.setSelectedPosition(currentPosition);
            if (currentFile == null) {
                return;
            }
        }
        //点击播放按钮
        if (view.getId() == R.id.btnPlayAudio) {
            if (currentFile.getPlayStatus() == 0) {
                play();
            } else if (currentFile.getPlayStatus() == 1) {
                play();
            } else if (currentFile.getPlayStatus() == 2) {
                play();
            }
        } else if (view.getId() == R.id.btnDenoise) {
            // A new popup is built on each tap. Auditioning first pauses list playback so the two
            // sounds do not overlap, then denoises currentFile's path with the chosen params.
            denoisePopup = new DenoisePopup(this, new DenoisePopup.DenoisePopupListener() {
                @Override
                public void onPlay(DenoiseManager.Params params) {
                    if (mediaPlayer.isPlaying()) {
                        play();
                    }
                    params.setFilePath(currentFile.getPath());
                    denoiseManager.playDenoiseAudio(params);
                }

                @Override
                public void onStop() {
                    denoiseManager.stopPlayAudio();
                }
            });
            denoisePopup.showPopupWindow();
        }
    }

    @Override
    public void onSeekStart() {
        // Freezes poll updates while the seek bar is dragged.
        isChanging = true;
    }

    @Override
    public void onSeek(int seekTime) {
        // The drag has ended: polling resumes and the player jumps to the dropped position.
        isChanging = false;
        setSeek(seekTime);
    }

    @Override
    public void getCount(int count) {
        // For example, a count of 12 shows as 录音文件(12).
        tvTitle.setText(String.format("录音文件(%d)", count));
    }

    @Override
    public String getSearchContent() {
        return etSearch.getText().toString().trim();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @OnClick({R.id.btnSelectAll, R.id.btnSetting, R.id.btnGoRecord,
            R.id.btnImportAudio, R.id.btnDeleteCancel, R.id.btnDelete, R.id.btnFilter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnSelectAll:
                // Inverts the select-all state, and the label follows the new state.
                adapter.selectAll(!adapter.isSelectAll);
                if (adapter.isSelectAll) {
                    btnSelectAll.setText("取消全选");
                } else {
                    btnSelectAll.setText("全选");
                }
                break;
            case R.id.btnSetting:
                SettingRecordActivity.start(this);
                break;
            case R.id.btnImportAudio:
                startActivityForResult(new Intent(this, FileListActivity.class), FILE_RESULT_CODE);
                break;
            case R.id.btnGoRecord:
                // Pauses list playback, if a file is playing, before the recording popup opens.
                if (currentFile != null && currentFile.getPlayStatus() == 1) {
                    play();
                }
                RecordAudioPopup recordAudioPopup = new RecordAudioPopup(this, new RecordAudioPopup.RecordAudioPopupListener() {

                    @Override
                    public void onStartSave() {
                        showLoading("录音文件优化中...");
                    }

                    @Override
                    public void onFinish() {
                        // The completion toast, hiding the loader and the reload are posted with
                        // runOnUiThread so they run on the UI thread.
                        RecordListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIUtils.showToastLong("录音完成");
                                hideLoading();
                               requestListData();
                            }
                        });
                    }
                });
                recordAudioPopup.showPopupWindow();
                break;
            case R.id.btnDeleteCancel:
                // Leaves delete mode: hides both delete bars, turns off row checkboxes and clears
                // the selection.
                deleteView.setVisibility(View.GONE);
                btnDeleteView.setVisibility(View.GONE);
                adapter.setOpenDelete(false);
                adapter.selectAll(false);
                btnSelectAll.setText("全选");
                break;
            //删除文件
            case R.id.btnDelete:
                // The selected rows are handed to the presenter first, then the selection index
                // and delete mode are reset the same way as on cancel.
                mPresenter.delete(adapter.getSelected());
                adapter.setSelectedPosition(-1);
                deleteView.setVisibility(View.GONE);
                btnDeleteView.setVisibility(View.GONE);
                adapter.setOpenDelete(false);
                adapter.selectAll(false);
                btnSelectAll.setText("全选");
                break;
            //筛选
            case R.id.btnFilter:
                // The popup is built once and reused. A choice stores the new filter in type and
                // reloads through requestListData.
                if (filterPopup == null) {
                    filterPopup = new FilterPopup(this, new FilterPopup.FilterPopupListener() {
                        @Override
                        public void onFilter(int type) {
                            RecordListActivity.this.type = type;
                            RecordListActivity.this.requestListData();
                        }
                    });
                }
                filterPopup.showPopupWindow(etSearch);
                break;
            default:
                break;
        }
    }

    /**
     * Request code of the import screen, matched in onActivityResult.
     */
    private static final int FILE_RESULT_CODE = 1000;

    /**
     * Converts the file to WAV and adds the result as a new row. On failure nothing is added.
     */
    public void converWav(String path) {
        AudioConverter.getInstance().setFormat(AudioFormat.WAV).converter(path, new AudioConverter.AudioConverterListener() {
            @Override
            public void onSuccess(String savePath) {
                updateList(new File(savePath));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * A new dialog is built for each Start message. In MODE_CUSTOM it also shows its ad view. Both
     * cancel routes, dialog cancel and the dialog's own cancel button, show a toast and stop the
     * denoise manager.
     */
    public void showDialog(String title, int total, final int type) {
        progressDialog = new CustomProgressDialog(this);
        if (type == Denoise.MODE_CUSTOM) {
            progressDialog.showAdView();
        }

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UIUtils.showToastLong("已取消");
                denoiseManager.stopPlayAudio();

            }
        });
        progressDialog.setCustomProgressDialogCancel(new CustomProgressDialog.CustomProgressDialogCancel() {
            @Override
            public void onCancel() {
                UIUtils.showToastLong("已取消");
                denoiseManager.stopPlayAudio();
            }
        });
        progressDialog.setProgressTotal(title, total);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onStartEmpty(int total) {
        Message msg = mHandler.obtainMessage();
        msg.what = Start;
        msg.arg1 = total;
        msg.obj = "跳过空白音";
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEmptyProgress(int progress) {
        Message msg = mHandler.obtainMessage();
        msg.what = Progress;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFinishEmpty() {
        // mHandler dismisses the progress dialog when it gets this.
        mHandler.sendEmptyMessage(Finish);
    }

    @Override
    public void onStartSave(int total, int type, int channelCount) {
        Message msg = mHandler.obtainMessage();
        msg.what = Start;
        msg.arg1 = total;
        // The mode in arg2 lets showDialog decide whether to show the ad view.
        msg.arg2 = type;
        // The estimate is total * 15 * channelCount passed to formatTime, e.g. total 4 and
        // channelCount 2 give formatTime(120).
        msg.obj = type == Denoise.MODE_CUSTOM ? "语音处理中，预计需要" + Util.formatTime(total * 15 * channelCount) : "语音处理";
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSaveProgress(int progress, int model) {
        Message msg = mHandler.obtainMessage();
        msg.what = Progress;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSaveSuccess(String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (denoisePopup != null) {
                    denoisePopup.dismiss();
                }
                String fileName = currentFile.getName();
                AudioInfoTable audioInfoTable = new AudioInfoTable();
                audioInfoTable.setName(fileName + "_优化");
                audioInfoTable.setPath(filePath);
                audioInfoTable.setDenoise(1);
                audioInfoTable.setDuration(MediaUtil.getAudioTime(filePath));
                audioInfoTable.save();
                initData();
            }
        });
    }

    @Override
    public void onStartPlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                denoisePopup.setPlayStatus(true);
            }
        });
    }

    @Override
    public void onStartPlayCountdown(int totalProgress, boolean isFull) {

    }

    @Override
    public void onStopPlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                denoisePopup.setPlayStatus(false);
            }
        });
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        deleteView.setVisibility(View.VISIBLE);
        btnDeleteView.setVisibility(View.VISIBLE);
        this.adapter.setOpenDelete(true);
        return true;
    }

    /**
     * Saves the file as a new row with type 1 and its measured duration, then reloads the list.
     */
    public void updateList(File file) {
        AudioInfoTable audioInfoTable = new AudioInfoTable();
        audioInfoTable.setName(file.getName());
        audioInfoTable.setDuration(MediaUtil.getAudioTime(file.getAbsolutePath()));
        audioInfoTable.setType(1);
        audioInfoTable.setPath(file.getPath());
        audioInfoTable.save();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // For each picked file, paths ending in .wav are stored directly and the rest are
        // converted first. The check is case-sensitive, so .WAV files are converted too. Request
        // code 100 with RESULT_OK only reloads the list.
        if (requestCode == FILE_RESULT_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<FileEntity> fileEntities = (ArrayList<FileEntity>) data.getSerializableExtra("list");
            for (FileEntity fileEntity : fileEntities) {
                String path = fileEntity.getPath();
                if (path.endsWith(".wav")) {
                    updateList(new File(path));
                } else {
                    converWav(path);
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            initData();
        }
    }
}
