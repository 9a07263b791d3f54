/*
 * Shows each AudioInfoTable record on the home screen as one row with its name, creation time,
 * duration and a new marker.
 */
package com.talralor.audiouapp.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.utils.TimeUtil;
import com.talralor.library.base.BaseAdapter;

import java.util.List;

public class HomeRecordListAdapter extends BaseAdapter<AudioInfoTable, BaseViewHolder> {


    public HomeRecordListAdapter(@Nullable List<AudioInfoTable> data) {
        super(R.layout.item_home_record_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioInfoTable item) {
        // The setGone flag means visible, so the new marker shows when getIsNew() is 0. Time and
        // duration are formatted by two different TimeUtil classes.
        helper.setText(R.id.tvFileName, item.getName())
                .setText(R.id.tvCreateTime, com.talralor.library.utils.TimeUtil.formatFullDate(item.getCreateTime()))
                .setText(R.id.tvDuration, TimeUtil.formatPlayTime(item.getDuration()))
                .setGone(R.id.isNewTv, item.getIsNew() == 0);
    }
}
