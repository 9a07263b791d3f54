/*
 * Loads the audio files of a directory for one of three list tabs and turns them into adapter
 * rows, with a date header above each group of files. getAudioToPath walks the directory on an IO
 * thread through MediaUtil.listFiles and builds a FileEntity per file. When the walk completes it
 * sorts the files newest first, caches them in list1, list2 or list3 by position and sends the
 * headed list to the view. searchList filters the cached list by name and rebuilds the headers the
 * same way. It therefore only finds files that an earlier getAudioToPath call loaded for the same
 * index.
 */
package com.talralor.audiouapp.presenter;

import android.util.Log;

import com.talralor.audiouapp.model.entity.FileAdapterEntity;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.utils.MediaUtil;
import com.talralor.audiouapp.utils.TimeUtil;
import com.talralor.audiouapp.view.interfaces.FileListView;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.RxPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListPresenter extends RxPresenter<FileListView> {

    /**
     * Per-tab caches, replaced whole on each completed load and read only by searchList.
     */
    private List<FileEntity> list1;
    private List<FileEntity> list2;
    private List<FileEntity> list3;

    public FileListPresenter(FileListView view){
        attachView(view);
    }

    public void getAudioToPath(final int position, String path, final boolean autoShare) {
        final ListResult<FileAdapterEntity> fileList = new ListResult<>();
        final List<FileEntity> list = new ArrayList<>();
        // flatMap emits each file found under the path; observeOn moves onNext to the main thread,
        // so the size, type and duration reads below run there.
        Observable.just(new File(path))
                .flatMap(new Function<File, Observable<File>>() {
                    @Override
                    public Observable<File> apply(File file) throws Exception {
                        return MediaUtil.listFiles(file);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<File>() {
                    @Override
                    public void onNext(File file) {
                        String name = file.getName();
                        String size = FileUtils.getFileSize(file.getAbsolutePath());
                        String filePath = file.getAbsolutePath();
                        String type = FileUtils.getFileType(file.getAbsolutePath());
                        int duration = MediaUtil.getAudioTime(file.getAbsolutePath());
                        FileEntity fileEntity = new FileEntity(name,filePath,size,type,duration);
                        // lastModified returns 0 when the time cannot be read, which sorts such
                        // files last.
                        long createTime = file.lastModified();
                        // 文件创建时间
                        fileEntity.setCreateTime(createTime);
                        list.add(fileEntity);
                        Log.d("zgy","文件："+fileEntity.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the partial list is neither cached nor shown; only the message
                        // reaches the view.
                        if (mView != null) {
                            mView.listFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        //排序
                        Collections.sort(list, new Comparator<FileEntity>() {
                            @Override
                            public int compare(FileEntity o1, FileEntity o2) {
                                // Newer files come first; files with the same time keep their order.
                                if (o1.getCreateTime() > o2.getCreateTime()){
                                    return -1;
                                }else if (o1.getCreateTime() == o2.getCreateTime()){
                                    return 0;
                                }else {
                                    return 1;
                                }

                            }
                        });
                        // Any position other than 0 or 1 is cached in list3, matching the index
                        // mapping in searchList.
                        if (position == 0){
                            list1 = list;
                        }else if (position == 1){
                            list2 = list;
                        }else {
                            list3 = list;
                        }

                        List<FileAdapterEntity> newList = new ArrayList<>();
                        StringBuffer sortTimeBuffer = new StringBuffer();
                        for (int i = 0; i < list.size(); i++) {
                            FileEntity fileEntity = list.get(i);
                            String time = TimeUtil.formatTimeToTitle(fileEntity.getCreateTime());
                            // 每个日期首次出现时加入标题
                            if (!sortTimeBuffer.toString().contains(time)) {
                                newList.add(new FileAdapterEntity(time));
                                sortTimeBuffer.append(time);
                            }
                            newList.add(new FileAdapterEntity(fileEntity));
                        }
                        // The total counts header rows, while list.size() passed to the view is
                        // the file count: three files over two dates give a total of 5 and a count
                        // of 3.
                        fileList.setTotal(newList.size());
                        fileList.setData(newList);
                        if (mView != null) {
                            mView.audioFileList(position,fileList, list.size(), autoShare);
                        }
                    }
                });

    }

    public void searchList(int type, String query){
        ListResult<FileAdapterEntity> fileList = new ListResult<>();
        List<FileEntity> list;
        // Uses the same index mapping as getAudioToPath.
        if (type == 0){
            list = list1;
        }else if (type == 1){
            list = list2;
        }else {
            list = list3;
        }
        //过滤，查询
        List<FileEntity> searchList = new ArrayList<>();
        // A tab never loaded has a null cache and yields an empty result with no headers.
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                FileEntity fileEntity = list.get(i);
                // The match is a case-sensitive substring test, so an empty query keeps every
                // file.
                if (fileEntity.getName().contains(query)){
                    searchList.add(fileEntity);
                }
            }
        }

        List<FileAdapterEntity> newList = new ArrayList<>();
        StringBuffer sortTimeBuffer = new StringBuffer();
        for (int i = 0; i < searchList.size(); i++) {
            FileEntity fileEntity = searchList.get(i);
            String time = TimeUtil.formatTimeToTitle(fileEntity.getCreateTime());
            // 每个日期首次出现时加入标题
            if (!sortTimeBuffer.toString().contains(time)) {
                newList.add(new FileAdapterEntity(time));
                sortTimeBuffer.append(time);
            }
            newList.add(new FileAdapterEntity(fileEntity));
        }
        fileList.setTotal(newList.size());
        fileList.setData(newList);
        if (mView != null) {
            // Passes true for the last argument regardless of how the list was first loaded.
            mView.audioFileList(type,fileList, searchList.size(), true);
        }
    }


}
