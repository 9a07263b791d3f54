/*
 * Lists three fixed folders under external storage and returns the one tapped to the caller.
 * requestListData builds the list locally and passes it to listSuccess, so no presenter is
 * created. A tap puts the folder in the "folder" extra with RESULT_OK and closes the screen;
 * start() uses request code 201.
 */
package com.talralor.audiouapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.FolderEntity;
import com.talralor.audiouapp.view.adapter.FolderAdapter;
import com.talralor.library.api.ListResult;
import com.talralor.library.base.BaseListViewActivity;
import com.talralor.library.base.RxPresenter;

import java.util.ArrayList;
import java.util.List;

public class FolderListActivity extends BaseListViewActivity<FolderAdapter, RxPresenter> {


	public static void start(Activity activity) {
		activity.startActivityForResult(new Intent(activity, FolderListActivity.class), 201);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_folder;
	}

	@Override
	protected RxPresenter createPresenter() {
		return null;
	}

	@Override
	protected FolderAdapter createAdapter() {
		return new FolderAdapter(null);
	}

	@Override
	protected void onItemClick(Object item, int position) {
		// The item is a FolderEntity from this adapter; the caller reads it back from the "folder"
		// extra.
		Intent i = new Intent();
		i.putExtra("folder", (FolderEntity) item);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void requestListData() {
		// The total equals the list size, three, and everything is delivered synchronously in one
		// page.
		ListResult<FolderEntity> result = new ListResult<>();
		List<FolderEntity> list = new ArrayList<>();
		list.add(new FolderEntity("bluetooth", Environment.getExternalStorageDirectory().getAbsolutePath() + "/bluetooth"));
		list.add(new FolderEntity("Download", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download"));
		list.add(new FolderEntity("Music", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music"));
		result.setData(list);
		result.setTotal(list.size());
		listSuccess(result);
	}
}
