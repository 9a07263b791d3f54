/*
 * Lists the saved recordings and plays them inline through one shared MediaPlayer. Selecting a row
 * points the player at that record through initAudio, and the play button toggles start and pause
 * through play. While playing, a handler polls the player position every seekCount ms and writes
 * it into the record and its row. Seek-bar drags reported by the adapter set isChanging so that
 * polling skips the drag. The presenter loads rows and reports back through listSuccess and
 * listCount; a bus message or a returned result reloads them, and imported files are converted to
 * WAV and stored as records.
 */
package com.talralor.audiouapp.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.DBManage;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.encode.model.AudioFormat;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.model.share.ShareUtil;
import com.talralor.audiouapp.presenter.RecordFilePresenter;
import com.talralor.audiouapp.utils.AudioConverter;
import com.talralor.audiouapp.view.activity.DenoiseActivity;
import com.talralor.audiouapp.view.activity.FileListActivity;
import com.talralor.audiouapp.view.adapter.RecordAdapter;
import com.talralor.audiouapp.view.interfaces.ListProgressListener;
import com.talralor.audiouapp.view.interfaces.RecordFileView;
import com.talralor.audiouapp.view.weiget.BottomMenuPopup;
import com.talralor.audiouapp.view.weiget.CustomDialog;
import com.talralor.audiouapp.view.weiget.HintTextPopup;
import com.talralor.audiouapp.view.weiget.SearchPopup;
import com.talralor.audiouapp.view.weiget.SharePopup;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.BaseListViewFragment;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.litepal.LitePal;

public class RecordFileFragment extends BaseListViewFragment<RecordAdapter, RecordFilePresenter> implements RecordFileView, BaseQuickAdapter.OnItemChildClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, ListProgressListener {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.search_flag)
    View searchFlag;

    private BottomMenuPopup bottomMenuPopup;

    private MediaPlayer mediaPlayer;

    /**
     * The record currently loaded into mediaPlayer. Row clicks compare against it by reference to
     * decide whether the player must be reloaded.
     */
    private RecordEntity currentFile;

    /**
     * True between onSeekStart and onSeek, that is while a row's seek bar is being dragged. While
     * it is set, the polling handler does not overwrite the dragged position.
     */
    private boolean isChanging;

    /**
     * List filter passed to every getRecordFileList call; nothing in this class changes it from
     * -1.
     */
    private int type = -1;
    private int currentPosition;
    /**
     * Polling interval in ms. play and playFinish are handler message codes, not playback states.
     */
    private int seekCount = 500;
    private int play = 200;
    private int playFinish = 201;
    /**
     * Read once when the fragment is constructed. onItemChildClick compares it with "1" to choose
     * between the in-app share popup and the system share sheet.
     */
    private String languageType = UIUtils.getString(R.string.language);

    public static RecordFileFragment newInstance() {
        return new RecordFileFragment();
    }

    @Override
    protected RecordAdapter createAdapter() {
        return new RecordAdapter(null);
    }

    @Override
    protected void onItemClick(Object item, int position) {
        // Title rows carry no record, and a record that is showing progress is skipped, so the
        // player is never pointed at it.
        RecordAdapterEntity recordAdapterEntity = adapter.getItem(position);
        if (recordAdapterEntity.getItemType() == RecordAdapterEntity.TITLE) {
            return;
        }
        RecordEntity record = recordAdapterEntity.getRecordEntity();
        if (record.isShowProgress()) {
            return;
        }
        // Selecting a row only loads its file; playback starts from the play button. Clicking the
        // record that is already loaded changes nothing, so its position and status are kept.
        this.currentPosition = position;
        if (currentFile != record) {
            if (currentFile != null) {
                // The previous record goes back to status 0, so its row no longer shows as playing
                // or paused.
                currentFile.setPlayStatus(0);
            }
            currentFile = record;
            initAudio();
            adapter.setSelectedPosition(currentPosition);
        }
    }

    @Subscribe
    public void onRefresh(String msg) {
        // Any other string posted on the bus is ignored.
        if ("list_refresh".equals(msg)) {
            mPresenter.getRecordFileList(type);
        }
    }

    @Override
    protected void requestListData() {
        // listSuccess appends a new footer after each load, so the old one is removed first to
        // keep footers from stacking. The selection is cleared because row positions may change
        // after a reload.
        adapter.removeAllFooterView();
        adapter.setSelectedPosition(-1);
        mPresenter.getRecordFileList(type);
    }

    @Override
    protected void initView() {
        super.initView();
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // One player serves the whole list, and this fragment receives all four of its callbacks.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        SettingTable setting = LitePal.findFirst(SettingTable.class);
        // isFirst 0 means the presenter's initData has not run yet. Saving 1 afterwards makes it
        // run only once while the setting row is kept.
        if (setting.getIsFirst() == 0) {
            mPresenter.initData();
            setting.setIsFirst(1);
            setting.save();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Registering lets onRefresh receive bus strings; onDestroyView unregisters.
        RxBus.get().register(this);
        adapter.setOnItemChildClickListener(this);
        // Through this listener the adapter reports seek-bar drags to onSeekStart and onSeek.
        adapter.setListener(this);
    }

    /**
     * Stops polling for the previous file, then stop/reset lets setDataSource run from any player
     * state. prepare() blocks the calling thread. The duration in ms is stored on the record. A
     * missing file shows a toast; other errors show a load-error toast and leave the player
     * unprepared.
     */
    public void initAudio() {
        isChanging = false;
        mHandler.removeMessages(play);
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentFile.getPath());
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            // The length is kept in ms on the record; for example, a 90-second file stores 90000.
            currentFile.setTotal(duration);
            L.i("zgy", "音频路径:" + currentFile.getPath());
            L.i("zgy", "音频时长:" + duration / 1000);
        } catch (FileNotFoundException e) {
            UIUtils.showToastLong(R.string.file_does_not_exist);
        } catch (Exception e) {
            UIUtils.showToastLong(R.string.load_error);
        }
    }

    /**
     * The record and its row are updated before the seek, so the bar shows the new position at
     * once instead of waiting for the next poll. With no current record, only the player seeks.
     */
    public void setSeek(int progress) {
        if (currentFile != null) {
            currentFile.setCurrent(progress);
            adapter.notifyItemChanged(currentPosition);
        }
        mediaPlayer.seekTo(progress);
    }

    /**
     * Toggles playback. A playing player is paused, gets status 2, and polling stops. Otherwise it
     * starts, gets status 1, and an immediate play message starts the polling loop. The player
     * must already be prepared by initAudio for the current record.
     */
    public void play() {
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
        // The first toggle on a record flips isNew from 0 to 1 and saves it, so the save happens
        // only once per record.
        if (currentFile.getIsNew() == 0) {
            currentFile.setIsNew(1);
            currentFile.save();
        }
        adapter.notifyItemChanged(currentPosition);
    }

    /**
     * Each play message reads the position, refreshes the row and schedules the next message
     * seekCount ms later. Polling therefore runs until play messages are removed. A playFinish
     * message pins the bar at the end and stops the loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == play) {
                    // During a drag the read is skipped but the next poll is still scheduled, so
                    // updates resume as soon as onSeek clears the flag.
                    if (!isChanging) {
                        int current = mediaPlayer.getCurrentPosition();
                        L.i("zgy", "播放进度：" + current);
                        currentFile.setCurrent(current);
                        adapter.notifyItemChanged(currentPosition);
                    }
                    mHandler.sendEmptyMessageDelayed(play, seekCount);
                } else if (msg.what == playFinish) {
                    // Completion can land between polls, so the last read position may fall short
                    // of the end; setting current to the duration fills the bar.
                    currentFile.setCurrent(currentFile.getDuration());
                    adapter.notifyItemChanged(currentPosition);
                    mHandler.removeMessages(play);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public <T> void listSuccess(ListResult<T> result) {
        super.listSuccess(result);
        // The footer is inflated without a parent and appended once per successful load.
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_view, null);
        adapter.addFooterView(footView);
        adapter.setSelectedPosition(-1);
    }

    @Override
    public void listCount(int count) {
        // For example, a count of 12 shows the home title followed by "(12)".
        tvTitle.setText(String.format("%s(%d)", UIUtils.getString(R.string.home_title), count));
    }

    @Override
    protected RecordFilePresenter createPresenter() {
        return new RecordFilePresenter(this);
    }

    @OnClick({R.id.btnImportAudio, R.id.btnSearch, R.id.btnFilter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnImportAudio:
                FileListActivity.start(this);
                break;
            case R.id.btnSearch:
                // Cancelling the search reloads the full list, and submitting passes the typed
                // text to the presenter's search.
                new SearchPopup(getActivity(), new SearchPopup.SearchPopupListener() {
                    @Override
                    public void onCancel() {
                        requestListData();
                    }

                    @Override
                    public void onSearch(String content) {
                        mPresenter.searchList(content);
                    }
                }).showPopupWindow(searchFlag);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == FileListActivity.CODE) {
            // The import screen returns the chosen files as a serializable list, and each file is
            // converted on its own.
            ArrayList<FileEntity> list = (ArrayList<FileEntity>) data.getSerializableExtra("list");
            UIUtils.showToastLong(R.string.importing_files);
            for (FileEntity fileEntity : list) {
                converWav(fileEntity);
            }
        } else if (requestCode == 2000) {
            mPresenter.getRecordFileList(type);
        }
    }

    /**
     * Converts the file at the entity's path to WAV. On success the new file is stored as a record
     * named after its file name and initData runs again; a failure does nothing and shows no
     * message.
     */
    public void converWav(FileEntity fileEntity) {
        String target = fileEntity.getPath();
        AudioConverter
                .getInstance()
                .setFormat(AudioFormat.WAV)
                .converter(target, new AudioConverter.AudioConverterListener() {
                    @Override
                    public void onSuccess(String wavSrc) {
                        DBManage.addRecord(wavSrc, FileUtils.getFileName(wavSrc));
                        initData();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Handles taps on a row's buttons. Showing the more menu does not end the method: like the
     * other buttons, it falls through to the file check. A record with no path or a missing file
     * shows a toast and stops. Otherwise the row becomes current, reloading the player if the
     * record differs, and then the tapped button acts.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (this.adapter.getItem(position).getItemType() == RecordAdapterEntity.TITLE) {
            return;
        }
        if (this.adapter.getItem(position) == null) {
            return;
        }
        RecordEntity data = this.adapter.getItem(position).getRecordEntity();
        if (view.getId() == R.id.btn_more) {
            bottomMenuPopup = new BottomMenuPopup(getActivity(), new BottomMenuPopup.BottomMenuItemClick() {
                @Override
                public void onDelete() {
                    deleteFile(position);
                }

                @Override
                public void onUpdate() {
                    updateFile(position);
                }
            });
            bottomMenuPopup.showPopupWindow();
        }

        if (data == null || data.getPath() == null) {
            UIUtils.showToastLong(R.string.file_does_not_exist);
            return;
        } else {
            File file = new File(data.getPath());
            if (!file.exists()) {
                UIUtils.showToastLong(R.string.file_does_not_exist);
                return;
            }
        }
        currentPosition = position;
        if (currentFile != data) {
            if (currentFile != null) {
                currentFile.setPlayStatus(0);
            }
            currentFile = data;
            initAudio();
            this.adapter.setSelectedPosition(currentPosition);
        }
        if (view.getId() == R.id.btn_play) {
            // Every status leads to play, which pauses a playing player and starts it otherwise,
            // so this button is a plain toggle.
            if (currentFile.getPlayStatus() == 0) {
                play();
            } else if (currentFile.getPlayStatus() == 1) {
                play();
            } else if (currentFile.getPlayStatus() == 2) {
                play();
            }
        } else if (view.getId() == R.id.btn_share) {
            // When the language string is "1", a popup offers three share choices, and the third
            // only shows a hint popup. Any other value goes to the system share sheet.
            if ("1".equals(languageType)) {
                SharePopup sharePopup = new SharePopup(getActivity(), new SharePopup.SharePopupItemClick() {
                    @Override
                    public void shareQQ() {
                        ShareUtil.getInstance().shareQQ(getActivity(), data.getPath());
                    }

                    @Override
                    public void shareWechat() {
                        ShareUtil.getInstance().shareToWechat(getActivity(), ShareUtil.SHARE_WX, data.getPath());
                    }

                    @Override
                    public void sharePyq() {
                        HintTextPopup hintTextPopup = new HintTextPopup(getActivity());
                        hintTextPopup.showPopupWindow();
                    }
                });
                sharePopup.showPopupWindow();
            } else {
                ShareUtil.getInstance().shareSystem(getActivity(), data.getPath());
            }
        } else if (view.getId() == R.id.btn_you) {
            DenoiseActivity.start(this, data);
        }
    }

    /**
     * Asks for confirmation, then deletes the row's record from the database and the adapter. If
     * that row is selected and playing, play is called first to pause it and stop polling. The
     * title count is rebuilt by counting only RECORD rows; for example, two title rows and five
     * records give 5. When no rows are left, the empty view is shown.
     */
    private void deleteFile(int position) {
        CustomDialog.createDialog(getBaseActivity())
                .setTitle(UIUtils.getString(R.string.delete_file_title))
                .setPositionListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (position == adapter.getSelectedPosition() && mediaPlayer.isPlaying()) {
                            play();
                        }
                        if (adapter.getItem(position) != null) {
                            DBManage.delete(adapter.getItem(position).getRecordEntity());
                            adapter.getData().remove(position);
                            adapter.setSelectedPosition(-1);
                            int count = 0;
                            for (RecordAdapterEntity entity : adapter.getData()) {
                                count += entity.getItemType() == RecordAdapterEntity.RECORD ? 1 : 0;
                            }
                            listCount(count);
                            if (adapter.getData().size() == 0) {
                                adapter.showEmpty(getActivity());
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for a new name, passes it with the row's record to DBManage.update, then redraws every
     * row.
     */
    private void updateFile(int position) {
        CustomDialog.createDialog(getActivity())
                .setTitle(UIUtils.getString(R.string.file_rename))
                .setCustomDialogInputListener(new CustomDialog.CustomDialogInputListener() {
                    @Override
                    public void onConfirm(String input) {
                        DBManage.update(adapter.getItem(position).getRecordEntity(), input);
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing goes through play, so the record's status and the polling loop stay in step with
        // the player.
        if (mediaPlayer.isPlaying()) {
            play();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment pauses playback in the same way.
        if (hidden && mediaPlayer.isPlaying()) {
            play();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released and nulled, and both message codes are removed so that no pending
        // message reaches the released player.
        RxBus.get().unregister(this);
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

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // The status drops back to 0 at once, and playFinish follows 100 ms later to fill the
            // bar and end polling.
            currentFile.setPlayStatus(0);
            adapter.notifyItemChanged(currentPosition);
            mHandler.sendEmptyMessageDelayed(playFinish, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onSeekStart() {
        // Called by the adapter when a seek-bar drag starts; the handler stops writing positions
        // until onSeek.
        isChanging = true;
    }

    @Override
    public void onSeek(int progress) {
        // When the drag ends, updates resume and both the player and the row move to the chosen
        // position in ms.
        isChanging = false;
        setSeek(progress);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion for
        // it; no message is shown.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_list;
    }
}
