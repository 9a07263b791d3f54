/*
 * Loads recording rows from LitePal on a low-priority background thread, newest first, either all
 * rows or only those with denoise != 0, and turns them into one flat adapter list in which a
 * date-title header row comes before the first record of each title. groupListData builds that
 * list and hands it, with the record count, to the view on the UI thread. searchList filters the
 * records cached in list by the last getRecordFileList call and regroups them, so it depends on a
 * query having run first. initData restores rows from an exported text file holding one JSON
 * object per line, saving only entries whose audio file still exists, and posts "list_refresh" on
 * RxBus when done. delete removes AudioInfoTable rows and their files, then reloads all records.
 * listFiles walks a folder tree and emits the files whose names fit a timestamp-style mp3 pattern.
 */
package com.talralor.audiouapp.presenter;

import android.text.TextUtils;

import com.geek.thread.GeekThreadManager;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.geek.thread.task.GeekRunnable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hwangjr.rxbus.RxBus;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.utils.TimeUtil;
import com.talralor.audiouapp.view.interfaces.RecordFileView;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public class RecordFilePresenter extends RxPresenter<RecordFileView> {

    /**
     * Result of the latest query, or of nothing yet; the worker thread replaces the reference, and
     * searchList reads it.
     */
    private List<RecordEntity> list = new ArrayList<>();
    private ListResult<RecordEntity> newListResult;
    /**
     * Filtered copy built anew by each searchList call.
     */
    private List<RecordEntity> newList;

    public RecordFilePresenter(RecordFileView recordFileView) {
        this.newListResult = new ListResult<>();
        attachView(recordFileView);
    }

    /**
     * .获取文件列表
     *
     * @param fileFlag -1所有文件       其他……所有降噪后的文件
     */
    public void getRecordFileList(int fileFlag) {
        // Runs on the caller's thread before the query starts; the worker later assigns a new list
        // instead of filling this one.
        list.clear();
        // The database query runs off the calling thread, and groupListData then moves delivery
        // back to the UI thread.
        GeekThreadManager.getInstance().execute(new GeekRunnable(ThreadPriority.LOW) {
            @Override
            public void run() {
                // -1 selects every row, while any other value selects denoise != 0, so this method
                // has no way to list only original recordings.
                if (fileFlag == -1) {
                    //显示所有文件
                    String key = "";
                    if (TextUtils.isEmpty(key)) {
                        list = LitePal.order("createtime desc").find(RecordEntity.class);
                    } else {
                        list = LitePal.where("name like '%" + key + "%'").order("createtime desc").find(RecordEntity.class);
                    }
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
//                0.原音   其他-：降噪后文件
                    stringBuffer.append("denoise != " + 0);
                    if (!TextUtils.isEmpty("")) {
                        stringBuffer.append(" and name like " + "'%" + "" + "%'");
                    }
                    list = LitePal.where(stringBuffer.toString()).order("createtime desc").find(RecordEntity.class);
                }
                // Called on the worker thread, so the header grouping also happens off the UI
                // thread.
                groupListData(list);

            }
        }, ThreadType.NORMAL_THREAD);


    }

    /**
     * .（重要）集合分割
     *
     * @param list
     */
    public void groupListData(List<RecordEntity> list) {
        // Rows arrive newest first, so records with the same title sit together. For example,
        // three records whose titles come out A, A, B give header A, r1, r2, header B, r3, which
        // is five rows.
        List<RecordAdapterEntity> listhead = new ArrayList<>();
        StringBuffer titleBuffer = new StringBuffer();
        // An empty input still produces an empty result that is delivered, so the view can clear
        // its list.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RecordEntity recordEntity = list.get(i);
                String title = TimeUtil.formatTimeToTitle(recordEntity.getCreateTime());
                // Titles already emitted are concatenated in titleBuffer, and a title counts as seen when it
                // occurs anywhere in that text.
                if (!titleBuffer.toString().contains(title)) {
                    listhead.add(new RecordAdapterEntity(title));
                    titleBuffer.append(title);
                }
                listhead.add(new RecordAdapterEntity(recordEntity));
            }
        }

        // The screen may have been detached while the query ran, and then nothing is delivered.
        RecordFileView view = mView;
        if (view == null) {
            return;
        }
        // The Runnable captures listhead and the list parameter, so a search delivers the filtered
        // count and not the cached total.
        view.getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListResult listResult = new ListResult();
                listResult.setData(listhead);
                listResult.setTotal(listhead.size());
                // Checked again because the view can detach between posting and running.
                if (mView == null) {
                    return;
                }
                if (mView.isFinished()) {
                    return;
                }
                // The count is the number of records, while listResult's total also includes the header
                // rows.
                mView.listCount(list.size());
                mView.listSuccess(listResult);
            }
        });
    }


    /**
     * .删除记录
     *
     * @param newlist
     */
    public void delete(List<AudioInfoTable> newlist) {
        // With nothing selected, only a toast is shown and the list is not reloaded.
        if (newlist.size() == 0) {
            UIUtils.showToastLong(UIUtils.getString(R.string.delete_no_file));
            return;
        }
        for (AudioInfoTable info : newlist) {
            // The row is removed even if its file is already missing.
            LitePal.delete(AudioInfoTable.class, info.getId());
            File file = new File(info.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        // Reloads with -1, showing all records whatever filter was active before; the reload runs
        // asynchronously.
        getRecordFileList(-1);
    }

    /**
     * .搜索文件
     */
    public void searchList(String key) {
        // Case-sensitive substring match over the cached records: with names "meeting1" and
        // "Meeting2", the key "meet" keeps only the first, while "eet" keeps both.
        newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            RecordEntity entity = list.get(i);
            if (entity.getName().contains(key)) {
                newList.add(entity);
            }
        }
        groupListData(newList);
    }



    //    数据初始化
    public void initData() {
        // A null result means there is nothing to restore, and then no loading dialog appears.
        String fileData = FileUtils.getDbFileContent();
        if (fileData != null) {
            mView.showLoading(UIUtils.getString(R.string.data_initialization));
            Gson gson = new Gson();
            // Each line becomes one item, mapped on an io thread and saved on the main thread.
            Observable.fromArray(fileData.split("\n"))
                    .map(new Function<String, RecordEntity>() {
                        @Override
                        public RecordEntity apply(String s) throws Exception {
                            // Blank lines become an empty RecordEntity so that the stream keeps
                            // going.
                            if (TextUtils.isEmpty(s))
                                return new RecordEntity();
                            // A line that does not parse is skipped the same way, so the rows after
                            // it are still restored.
                            try {
                                return gson.fromJson(s, RecordEntity.class);
                            } catch (JsonSyntaxException e) {
                                return new RecordEntity();
                            }
                        }
                    })

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<RecordEntity>() {
                        @Override
                        public void onNext(RecordEntity recordEntity) {
                            // Entries named as the two bundled example sounds are not restored,
                            // nor are entries without a path.
                            if (recordEntity.getPath() != null && !recordEntity.getName().equals(UIUtils.getString(R.string.original_sound_example))
                                    && !recordEntity.getName().equals(UIUtils.getString(R.string.ai_denoise_sound_example))) {
                                File file = new File(recordEntity.getPath());
                                if (file.exists()) {
                                    // Resetting the LitePal id makes save() insert a new row
                                    // instead of reusing the id from the export.
                                    recordEntity.assignBaseObjId(0);
                                    L.i("zgy", "save:" + recordEntity.save());
                                } else {
                                    L.i("zgy", recordEntity.getName() + "不存在");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                           // An error ends the stream: rows already saved stay, but no refresh
                           // event is posted.
                           if (mView != null) {
                               mView.hideLoading();
                           }
                        }
                        @Override
                        public void onComplete() {
                            // Posted before the dialog is hidden, so listeners reload once every
                            // line has been handled.
                            RxBus.get().post("list_refresh");
                            if (mView != null) {
                                mView.hideLoading();
                            }
                        }

                    });
        }
    }

    /**
     * Matches names such as "12345678_123456_a.mp3": eight digits, an underscore, six digits,
     * anything, and ending in mp3.
     */
    String regExp = "^[0-9]{8}_[0-9]{6}.*?mp3$";
    Pattern p = Pattern.compile(regExp);

    /**
     * Directories are flattened recursively through flatMap, and only matching file names are
     * emitted.
     */
    private Observable<File> listFiles(final File root) {
        if (root.isDirectory()) {
            return Observable.fromArray(root.listFiles()).flatMap(new Function<File, Observable<File>>() {
                @Override
                public Observable<File> apply(File file) throws Exception {
                    return listFiles(file);
                }
            });
        } else {
            return Observable.just(root).filter(new Predicate<File>() {
                @Override
                public boolean test(File file) throws Exception {
                    return p.matcher(file.getName()).find();
                }
            });
        }
    }


}
