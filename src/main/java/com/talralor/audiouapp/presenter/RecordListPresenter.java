/*
 * Queries AudioInfoTable rows synchronously on the calling thread, newest first, and delivers them
 * with their count to the view. The fileFlag value picks the set: -1 for all rows, 0 for rows with
 * denoise = 0, and any other value for denoise != 0. The view's search text adds a name filter
 * that is passed as a bound "?" argument. delete removes the chosen rows and their files, then
 * reloads all rows.
 */
package com.talralor.audiouapp.presenter;

import android.text.TextUtils;

import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.view.interfaces.RecordListView;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class RecordListPresenter extends RxPresenter<RecordListView> {

    public RecordListPresenter(RecordListView recordListView) {
        attachView(recordListView);
    }

    /**
     * 获取文件列表
     *
     * @param fileFlag 0 未降噪文件   其他 降噪后的文件   -1 所有文件
     */
    public void getRecordFileList(int fileFlag) {
        // An empty search text means no name filter is added.
        String key = mView.getSearchContent();
        List<AudioInfoTable> list = new ArrayList<>();
        if (fileFlag == -1) {
            if (TextUtils.isEmpty(key)) {
                list = LitePal.order("createtime desc").find(AudioInfoTable.class);
            } else {
                // The key is wrapped for a substring match, so "ab" is bound as "%ab%".
                list = LitePal.where("name like ?", "%" + key + "%").order("createtime desc").find(AudioInfoTable.class);
            }
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            if (fileFlag == 0) {
                stringBuffer.append("denoise = " + 0);
            } else {
                stringBuffer.append("denoise != " + 0);
            }
            // The name clause is appended to the denoise condition only when there is a key, so
            // the argument count always matches the number of "?" marks.
            if (!TextUtils.isEmpty(key)) {
                stringBuffer.append(" and name like ?");
                list = LitePal.where(stringBuffer.toString(), "%" + key + "%")
                        .order("createtime desc")
                        .find(AudioInfoTable.class);
            } else {
                list = LitePal.where(stringBuffer.toString())
                        .order("createtime desc")
                        .find(AudioInfoTable.class);
            }
        }
        // Plain rows with no header rows, so the total equals the row count.
        ListResult<AudioInfoTable> listResult = new ListResult<>();
        listResult.setData(list);
        listResult.setTotal(list.size());
        mView.listSuccess(listResult);
        mView.getCount(list.size());
    }


    public void delete(List<AudioInfoTable> list) {
        if (list.size() == 0) {
            UIUtils.showToastLong("请选择删除项");
            return;
        }
        for (AudioInfoTable info : list) {
            LitePal.delete(AudioInfoTable.class, info.getId());
            File file = new File(info.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        // Reloads with -1 after deleting; the view's current search text still applies.
        getRecordFileList(-1);
    }

}
