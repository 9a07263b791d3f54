/*
 * Shows recorded audio files in a list backed by HomeRecordListAdapter, with HomePresenter loading
 * the rows through getRecordFileList. Tapping a row opens RecordPlayActivity if the file still
 * exists on disk, then sets the row's isNew field to 1 and saves it. A long press opens a
 * BottomMenuPopup whose delete action removes the row from the database and from the adapter. The
 * currentClickItem field carries the long-pressed row from the long-click handler into the popup
 * callback.
 */
package com.talralor.audiouapp.view.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.presenter.HomePresenter;
import com.talralor.audiouapp.view.activity.RecordPlayActivity;
import com.talralor.audiouapp.view.adapter.HomeRecordListAdapter;
import com.talralor.audiouapp.view.interfaces.HomeView;
import com.talralor.audiouapp.view.weiget.BottomMenuPopup;
import com.talralor.library.base.BaseListViewFragment;
import com.talralor.library.utils.UIUtils;

import java.io.File;

public class HomeFragment extends BaseListViewFragment<HomeRecordListAdapter, HomePresenter>
        implements HomeView {

    /**
     * Holds the row picked by the latest long press and is read later by the popup's delete
     * callback, so a newer long press replaces it.
     */
    private AudioInfoTable currentClickItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected HomeRecordListAdapter createAdapter() {
        return new HomeRecordListAdapter(null);
    }

    @Override
    protected void onItemClick(Object item, int position) {
        AudioInfoTable itemInfo = ((AudioInfoTable) item);
        // The database row can outlive its file, so the file is checked first; a missing file
        // shows a toast and leaves the row untouched.
        if (!new File(itemInfo.getPath()).exists()) {
            UIUtils.showToastLong("源文件已被删除！");
            return;
        }
        // Playback starts before the isNew value is saved, and the save happens only when the file
        // was found.
        RecordPlayActivity.start(getActivity(), itemInfo);
        //更新状态
        itemInfo.setIsNew(1);
        itemInfo.save();
    }

    @Override
    protected void initListener() {
        super.initListener();
        //长按删除，修改
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the fragment's adapter field, because the callback parameter with the same
                // name hides it here.
                currentClickItem = HomeFragment.this.adapter.getItem(position);
                new BottomMenuPopup(getActivity(), new BottomMenuPopup.BottomMenuItemClick() {
                    @Override
                    public void onDelete() {
                        //删除录音
                        if (currentClickItem.delete() > 0) {
                            HomeFragment.this.adapter.getData().remove(currentClickItem);
                            HomeFragment.this.adapter.notifyDataSetChanged();
                        }
                        // Runs whether or not the delete succeeded, so an emptied list triggers a
                        // new request to the presenter.
                        if (HomeFragment.this.adapter.getData().size() == 0) {
                            requestListData();
                        }
                    }

                    @Override
                    public void onUpdate() {
                    }
                }).showPopupWindow();
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });

    }

    @OnClick(R.id.btnImportFile)
    public void btnImportFileClick() {
    }

    @Override
    protected void requestListData() {
        // Delete reuses this method to reload once the adapter's data is empty.
        mPresenter.getRecordFileList();
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
