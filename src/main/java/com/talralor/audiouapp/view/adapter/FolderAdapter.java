/*
 * Shows each FolderEntity as an item_folder row whose tvName text is the folder's name; the list
 * may be null, as its annotation allows.
 */
package com.talralor.audiouapp.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.FolderEntity;
import com.talralor.library.base.BaseAdapter;

import java.util.List;

public class FolderAdapter extends BaseAdapter<FolderEntity, BaseViewHolder> {
    public FolderAdapter(@Nullable List<FolderEntity> data) {
        super(R.layout.item_folder, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FolderEntity item) {
        helper.setText(R.id.tvName, item.getName());
    }
}
