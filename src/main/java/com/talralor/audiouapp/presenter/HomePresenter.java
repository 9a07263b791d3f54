/*
 * Reads every AudioInfoTable row through LitePal synchronously on the calling thread. It hands the
 * rows to the attached view in a ListResult, with the row count as the total.
 */
package com.talralor.audiouapp.presenter;

import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.view.interfaces.HomeView;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.RxPresenter;

import java.util.List;

import org.litepal.LitePal;

public class HomePresenter extends RxPresenter<HomeView> {

    public HomePresenter(HomeView view){
        attachView(view);
    }

    public void getRecordFileList() {
        List<AudioInfoTable> list = LitePal.findAll(AudioInfoTable.class);

        ListResult<AudioInfoTable> listResult = new ListResult<>();
        listResult.setData(list);
        listResult.setTotal(list.size());

        mView.listSuccess(listResult);
    }
}
