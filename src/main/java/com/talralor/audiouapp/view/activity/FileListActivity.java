/*
 * Screen that lets the user browse audio files in three tabbed folders, play one file at a time,
 * select several and return the selection to the caller. The first tab opens on a folder picker,
 * and choosing a folder there shows that folder's files. File lists and counts arrive from
 * FileListPresenter through audioFileList, while one MediaPlayer plays the tapped row via
 * onItemClick, initAudio and play. A Handler polls the player position into the current FileEntity
 * and refreshes its row until playback pauses, ends, a new file loads or the screen is destroyed.
 */
package com.talralor.audiouapp.view.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.FileAdapterEntity;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.model.entity.FolderEntity;
import com.talralor.audiouapp.presenter.FileListPresenter;
import com.talralor.audiouapp.view.adapter.FileListAdapter;
import com.talralor.audiouapp.view.adapter.FolderAdapter;
import com.talralor.audiouapp.view.interfaces.FileListView;
import com.talralor.audiouapp.view.interfaces.ListProgressListener;
import com.talralor.audiouapp.view.weiget.SearchPopup;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.BaseListViewActivity;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseListViewActivity<FileListAdapter, FileListPresenter>
        implements FileListView, FileListAdapter.FileListListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, BaseQuickAdapter.OnItemChildClickListener, ListProgressListener {

    /**
     * Request code used by start(); the calling fragment gets it back with the selected files when
     * this screen finishes.
     */
    public static final int CODE = 1000;
    private MediaPlayer mediaPlayer;
    /**
     * Entity loaded into mediaPlayer, or null when nothing is loaded or the last load failed.
     */
    private FileEntity currentFile;
    /**
     * Adapter position of currentFile's row; every play, seek and poll refresh redraws this row.
     */
    private int currentPosition;

    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), FileListActivity.class), CODE);
    }

    @BindViews({R.id.image1, R.id.image2, R.id.image3})
    ImageView[] images;
    @BindViews({R.id.text1, R.id.text2, R.id.text3})
    TextView[] texts;
    /**
     * Selected tab, 0 to 2; picks which of oneFolder, twoFolder or threeFolder is listed and which
     * label is highlighted.
     */
    private int index = 0;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.btnCancelSearch)
    TextView btnCancelSearch;
    @BindView(R.id.btnImportAudio)
    TextView btnImportAudio;
    @BindView(R.id.btnSearch)
    ImageView btnSearch;
    @BindView(R.id.content_list)
    View contentList;

    private FolderAdapter folderAdapter;
    @BindView(R.id.folderList)
    RecyclerView folderList;

    /**
     * True while the first tab shows the folder picker instead of its file list; it starts true,
     * so the screen opens on the picker.
     */
    private boolean isShowFolder = true;

    @BindView(R.id.search_flag)
    View searchFlag;

    @Override
    protected int getLayout() {
        return R.layout.activity_file_list;
    }

    @Override
    protected FileListPresenter createPresenter() {
        return new FileListPresenter(this);
    }

    @Override
    protected FileListAdapter createAdapter() {
        return new FileListAdapter(null);
    }

    @Override
    protected void initView() {
        super.initView();
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Pull-to-refresh is off; lists reload only through tab taps, folder picks and search
        // cancel.
        refreshLayout.setEnabled(false);
        adapter.setEmptyViewContent(this, UIUtils.getString(R.string.no_audio_files));
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getBaseActivity().hideSoftInput(etSearch);
                }
                // Returning false lets the editor carry on with its default handling after the
                // keyboard is hidden.
                return false;
            }
        });
        images[0].setSelected(true);
        // One player is reused for every file: initAudio resets it before each load and onDestroy
        // releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setFileListListener(this);
        adapter.setListener(this);
        // The screen starts with the folder picker shown and the file list and search button
        // hidden.
        contentList.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
        initFolder();
    }

    /**
     * Starts as the external-storage bluetooth folder, the same path as the picker's second entry.
     */
    private FolderEntity oneFolder = new FolderEntity(UIUtils.getString(R.string.bluetooth), Environment.getExternalStorageDirectory().getAbsolutePath() + "/bluetooth");
    /**
     * Fixed download folders of two other apps under external storage; unlike oneFolder, these
     * never change.
     */
    private FolderEntity twoFolder = new FolderEntity(UIUtils.getString(R.string.wechat_title), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download");
    private FolderEntity threeFolder = new FolderEntity(UIUtils.getString(R.string.qq_title), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv");

    @Override
    protected void initData() {
        // isList false asks only for counts: audioFileList relabels tabs 1 and 2 and fills no
        // list, and for tab 0 it changes nothing, since that label also needs isList.
        mPresenter.getAudioToPath(0, oneFolder.getPath(), false);
        mPresenter.getAudioToPath(1, twoFolder.getPath(), false);
        mPresenter.getAudioToPath(2, threeFolder.getPath(), false);
    }

    @Override
    protected void requestListData() {
        // Playback of the old list is paused before its rows are replaced; play() toggles, so it
        // is only called while the player is running.
        if (mediaPlayer.isPlaying()) {
            play();
        }

        // Clearing the highlight and currentFile means the next tap on any row loads that file
        // afresh.
        adapter.setPlayPosition(-1);
        currentFile = null;
        folderList.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
        // Example: index 2 loads threeFolder with isList true, so audioFileList relabels tab 2 and
        // also fills the list.
        if (index == 0) {
            mPresenter.getAudioToPath(index, oneFolder.getPath(), true);
        } else if (index == 1) {
            mPresenter.getAudioToPath(index, twoFolder.getPath(), true);
        } else {
            mPresenter.getAudioToPath(index, threeFolder.getPath(), true);
        }
    }

    /**
     * Builds the first tab's picker from three fixed folders under external storage; the list
     * returned is the one handed to folderAdapter.
     */
    private List<FolderEntity> initFolder() {
        folderList.setLayoutManager(new LinearLayoutManager(this));
        List<FolderEntity> list = new ArrayList<>();
        list.add(new FolderEntity(UIUtils.getString(R.string.music), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music"));
        list.add(new FolderEntity(UIUtils.getString(R.string.bluetooth), Environment.getExternalStorageDirectory().getAbsolutePath() + "/bluetooth"));
        list.add(new FolderEntity(UIUtils.getString(R.string.download), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download"));
        folderAdapter = new FolderAdapter(list);
        folderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // isShowFolder is cleared before changeButton so the first tab gets its normal
                // selector icon.
                isShowFolder = false;
                // the chosen folder replaces the first tab's folder
                oneFolder = folderAdapter.getItem(position);
                changeButton();
                // requestListData hides the picker and lists the newly chosen folder.
                requestListData();
            }
        });
        folderList.setAdapter(folderAdapter);
        return list;
    }

    /**
     * True while the user drags a seek bar; the poller then skips writing the player position so
     * it doesn't fight the drag.
     */
    private boolean isChanging;

    /**
     * Loads currentFile into the player synchronously and stores its duration; it never starts
     * playback, which is left to play().
     */
    public void initAudio() {
        isChanging = false;
        // Stops polling for the previous file so its positions aren't written to the new one.
        mHandler.removeMessages(play);
        try {
            // stop and reset return the player to idle, which setDataSource needs whatever state
            // the previous file left it in.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentFile.getPath());
            mediaPlayer.prepare();
            // Duration is in ms; for example 185000 ms is logged as 185 s by the integer division
            // below.
            int total = mediaPlayer.getDuration();
            currentFile.setTotal(total);
            L.i("FileList", "音频路径:" + currentFile.getPath());
            L.i("FileList", "音频时长:" + total / 1000);
        } catch (FileNotFoundException e1) {
            UIUtils.showToastLong(R.string.file_does_not_exist);
            currentFile = null;
        } catch (Exception e) {
            // A file that can't be loaded is not kept as the current one, so it is never started.
            UIUtils.showToastLong(R.string.load_error);
            currentFile = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // End of playback sets status 0 (stopped) and redraws the row.
        if (currentFile != null) {
            currentFile.setPlayStatus(0);
        }
        adapter.notifyItemChanged(currentPosition);
        // playFinish is handled 100 ms later and cancels the pending position poll, so polling
        // ends with the track.
        mHandler.sendEmptyMessageDelayed(playFinish, 100);
    }

    @Override
    protected void onItemClick(Object item, int position) {
        FileAdapterEntity file = (FileAdapterEntity) item;
        // item type 1 is a header row, not a file
        if (file.getItemType() == FileAdapterEntity.TITLE) {
            return;
        }

        FileEntity fileEntity = file.getFileEntity();
        currentPosition = position;
        // Reference comparison: tapping the row already loaded changes nothing, while another row
        // resets the old file's status to 0 and loads the new file.
        if (currentFile != fileEntity) {
            if (currentFile != null) {
                currentFile.setPlayStatus(0);
            }

            currentFile = fileEntity;
            initAudio();
            // setPlayPosition marks the loaded row in the adapter.
            adapter.setPlayPosition(currentPosition);
        }
    }

    @Override
    public void onSelectListener(ArrayList<FileEntity> selectList) {
        // Shows the import label with the count, e.g. three selected files give "<label>(3)".
        btnImportAudio.setText(String.format("%s(%d)", UIUtils.getString(R.string.import_audio), selectList.size()));
    }

    // toggles between play (status 1) and pause (status 2)
    public void play() {
        isChanging = false;
        // pause keeps the position so the next start resumes from it; polling stops while paused
        // and restarts at once on start.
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
    }

    private void changeButton() {
        // The first tab shows a distinct folder icon only while its picker is open; otherwise it
        // uses the selector, which follows setSelected below.
        if (isShowFolder && index == 0) {
            images[0].setImageResource(R.drawable.ic_folder_click2);
        } else {
            images[0].setImageResource(R.drawable.selector_folder_button);
        }
        // images and texts are parallel arrays in tab order, so entry i is tab i: the selected tab
        // gets the accent colour, the others white.
        for (int i = 0; i < images.length; i++) {
            if (index == i) {
                images[i].setSelected(true);
                texts[i].setTextColor(UIUtils.getColor(R.color.colorAccent));
            } else {
                images[i].setSelected(false);
                texts[i].setTextColor(UIUtils.getColor(R.color.white));
            }
        }
    }

    @Override
    public void audioFileList(int index, ListResult<FileAdapterEntity> result, int total, boolean isList) {
        // Labels use full-width parentheses, e.g. 12 files in twoFolder give "name（12）"; tab 0's
        // label is only changed on full list loads.
        if (index == 0) {
            if (isList)
                texts[0].setText(String.format("%s（%d）", oneFolder.getName(), total));
        } else if (index == 1) {
            texts[1].setText(String.format("%s（%d）", twoFolder.getName(), total));
        } else {
            texts[2].setText(String.format("%s（%d）", threeFolder.getName(), total));
        }
        // Only full loads (isList true) fill the list and decide on the search button; count-only
        // loads stop at the labels.
        if (isList) {
            listSuccess(result);
            showSearch(result);
        }

    }

    private void showSearch(ListResult result) {
        // Search is offered only when the loaded list has at least one row.
        if (result.getData().size() > 0) {
            btnSearch.setVisibility(View.VISIBLE);
        } else {
            btnSearch.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btnSearch, R.id.btnImportAudio, R.id.btn1, R.id.btn2, R.id.btn3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnSearch:
                // Search runs through the presenter on the current tab; cancelling reloads that
                // tab's full list through requestListData.
                new SearchPopup(this, new SearchPopup.SearchPopupListener() {
                    @Override
                    public void onCancel() {
                        requestListData();
                    }

                    @Override
                    public void onSearch(String search) {
                        mPresenter.searchList(index, search);
                    }
                }).showPopupWindow(searchFlag);
                break;
            case R.id.btnImportAudio:
                // An empty selection shows a toast and keeps the screen open.
                if (adapter.getSelect().size() == 0) {
                    UIUtils.showToastLong(R.string.no_select_file);
                    return;
                }
                App.upEvent(this, "EVENT_INPUT_BT");
                Intent intent = new Intent();
                // The selection goes back as the "list" extra; the fragment that called start()
                // receives it under CODE with RESULT_OK.
                intent.putExtra("list", adapter.getSelect());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn1:
                // Tapping the first tab when it is already selected, or while its picker shows,
                // returns to the picker; coming from another tab reloads the last chosen folder
                // directly.
                if (index == 0 || isShowFolder) {
                    index = 0;
                    isShowFolder = true;
                    contentList.setVisibility(View.GONE);
                    folderList.setVisibility(View.VISIBLE);
                    changeButton();
                } else {
                    index = 0;
                    changeButton();
                    requestListData();
                }
                break;
            case R.id.btn2:
                // Re-tapping the selected tab does nothing, so its list and playback are left as
                // they are.
                if (index == 1) return;
                index = 1;
                changeButton();
                requestListData();
                break;
            case R.id.btn3:
                if (index == 2) return;
                index = 2;
                changeButton();
                requestListData();
                break;
        }
    }

    @Override
    public void onSeekStart() {
        isChanging = true;
    }

    @Override
    public void onSeek(int playTime) {
        // Drag ended: polling may write positions again, and the player jumps to the released
        // position.
        isChanging = false;
        setSeek(playTime);
    }

    /**
     * position is in ms. The row is updated before seekTo so the UI follows the drag
     * without waiting.
     */
    public void setSeek(int position) {
        if (currentFile != null) {
            currentFile.setCurrent(position);
            adapter.notifyItemChanged(currentPosition);
        }
        mediaPlayer.seekTo(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and nulled, and pending messages are removed so the handler
        // doesn't run against the released player.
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
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only a row's play button acts here; onItemClick loads that row's file if it differs from
        // currentFile, and a failed load leaves currentFile null so nothing plays.
        if (view.getId() == R.id.btn_play) {
            onItemClick(adapter.getItem(position), position);
            if (currentFile == null) {
                return;
            }
            // Statuses 0, 1 and 2 all call play(), which picks pause or start from the player's
            // own state, so a tap starts a stopped or paused file and pauses a playing one.
            if (currentFile.getPlayStatus() == 0) {
                play();
            } else if (currentFile.getPlayStatus() == 1) {
                play();
            } else if (currentFile.getPlayStatus() == 2) {
                play();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground; the user restarts it with the
        // play button.
        if (mediaPlayer.isPlaying()) {
            play();
        }
    }

    /**
     * Poll interval in ms, giving about two row refreshes per second.
     */
    private int seekCount = 500;
    /**
     * play and playFinish are message codes for mHandler, not playback states.
     */
    private int play = 200;
    private int playFinish = 201;
    // polls the playback position every seekCount ms while playing
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == play) {
                // While dragging, the poll skips its update but is still rescheduled, so updates
                // resume right after onSeek.
                if (!isChanging) {
                    int seek = mediaPlayer.getCurrentPosition();
                    L.i("FileList", "播放进度：" + seek);
                    currentFile.setCurrent(seek);
                    adapter.notifyItemChanged(currentPosition);
                }
                // Each poll schedules the next; the loop ends only through removeMessages in
                // play(), initAudio, playFinish handling or onDestroy.
                mHandler.sendEmptyMessageDelayed(play, seekCount);
            } else if (msg.what == playFinish) {
                mHandler.removeMessages(play);
            }
        }
    };
}
