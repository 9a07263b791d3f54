/*
 * Lists AudioInfoTable recordings in a single row type, with a delete mode and an expandable
 * player. isOpenDelete shows per-row select buttons that toggle items in the selected list;
 * selectAll fills or clears that list in one step. selectedPosition, -1 for none, marks the row
 * whose detail panel is shown. The nested holder forwards seek drags to the
 * RecordListAdapterListener that each bind copies into it.
 */
package com.talralor.audiouapp.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.audiouapp.utils.TimeUtil;
import com.talralor.library.base.BaseAdapter;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends BaseAdapter<AudioInfoTable, RecordListAdapter.RecordListItemViewHolder> {

    private int selectedPosition = -1;
    private RecordListAdapterListener listener;
    /**
     * Holds only the last selectAll argument; toggling single rows does not update it.
     */
    public boolean isSelectAll;

    private boolean isOpenDelete;
    /**
     * Membership uses contains and remove, so items match by equals. getSelected returns this list
     * itself.
     */
    private List<AudioInfoTable> selected = new ArrayList<>();

    public void setListener(RecordListAdapterListener listener) {
        this.listener = listener;
    }

    public RecordListAdapter(@Nullable List<AudioInfoTable> data) {
        super(R.layout.item_record_list, data);
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOpenDelete(boolean openDelete) {
        this.isOpenDelete = openDelete;
        notifyDataSetChanged();
    }

    public List<AudioInfoTable> getSelected() {
        return selected;
    }

    /**
     * Clearing first means repeated calls never duplicate items. When true, it copies the data
     * present now, so rows added later are not selected.
     */
    public void selectAll(boolean selectAll) {
        this.isSelectAll = selectAll;
        selected.clear();
        if (isSelectAll) {
            selected.addAll(getData());
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(RecordListItemViewHolder helper, AudioInfoTable item) {

        // A new listener is set on each bind; it captures this bind's item and redraws the whole
        // list after toggling it.
        helper.getView(R.id.btnSelectItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(item)) {
                    selected.remove(item);
                } else {
                    selected.add(item);
                }
                notifyDataSetChanged();
            }
        });

        // A nonzero getDenoise switches the name colour to green, changes the button label from
        // 立即优化 to 再优化 and gives both buttons the second background. Select buttons show only in
        // delete mode.
        helper.setText(R.id.tvFileName, item.getName())
                .setTextColor(R.id.tvFileName, UIUtils.getColor(item.getDenoise() == 0 ? R.color.defaultTextColor : R.color.colorGreen))
                .setText(R.id.btnDenoise, item.getDenoise() == 0 ? "立即优化" : "再优化")
                .setBackgroundRes(R.id.btnPlayAudio, item.getDenoise() == 0 ? R.drawable.button_background : R.drawable.play_button_background2)
                .setBackgroundRes(R.id.btnDenoise, item.getDenoise() == 0 ? R.drawable.button_background : R.drawable.play_button_background2)
                .setText(R.id.tvCreateTime, com.talralor.library.utils.TimeUtil.formatFullDate(item.getCreateTime()))
                .setText(R.id.tvDuration, TimeUtil.formatPlayTime(item.getDuration()))
                .addOnClickListener(R.id.btnPlayAudio)
                .addOnClickListener(R.id.btnDenoise)
                .setText(R.id.tvCurrent, TimeUtil.formatPlayTime(item.getCurrent()))
                .setText(R.id.tvTotal, TimeUtil.formatPlayTime(item.getTotal()))
                .setImageResource(R.id.btnSelectItem, selected.contains(item) ? R.drawable.ic_select : R.drawable.ic_unselect)
                .setGone(R.id.btnSelectItem, isOpenDelete);

        // A nonzero type shows the import label whatever getIsNew returns. For type 0, getIsNew 0
        // shows New and any other value hides the label.
        if (item.getType() != 0) {
            helper.setText(R.id.tvFileType, "导入文件").setGone(R.id.tvFileType, true);
        } else {
            if (item.getIsNew() == 0) {
                helper.setText(R.id.tvFileType, "New").setGone(R.id.tvFileType, true);
            } else {
                helper.setGone(R.id.tvFileType, false);
            }
        }

        View detailView = helper.getView(R.id.detailView);
        // Expands only the selected row, and only if its panel is not already on screen, so
        // rebinding it while visible collapses it.
        if (helper.getAdapterPosition() == selectedPosition && !detailView.isShown()) {
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }

        ImageView ivPlayStatus = helper.getView(R.id.ivPlayStatus);
        if (item.getPlayStatus() == 0) {
            ivPlayStatus.setImageResource(R.drawable.ic_play_white);
        } else if (item.getPlayStatus() == 1) {
            ivPlayStatus.setImageResource(R.drawable.ic_pause_white);
        } else if (item.getPlayStatus() == 2) {
            ivPlayStatus.setImageResource(R.drawable.ic_play_white);
        }
        // The outer class may write the nested holder's private field. The holder reads it at
        // touch time, so each bind refreshes it.
        helper.listener = listener;
        L.i("zgy","index："+helper.getAdapterPosition()+"-setProgress："+item.getCurrent());
        helper.seekBar.setMax(item.getTotal());
        helper.seekBar.setProgress(item.getCurrent());
    }

    /**
     * The constructor sets the listener without a null check, so item_record_list must contain
     * R.id.seekBar. Its seek callbacks match those of RecordItemViewHolder.
     */
    public static class RecordListItemViewHolder extends BaseViewHolder implements SeekBar.OnSeekBarChangeListener {
        private SeekBar seekBar;
        private RecordListAdapterListener listener;

        public RecordListItemViewHolder(View view) {
            super(view);
            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                L.i("zgy=onProgressChanged=", "" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            L.i("zgy=onStartTrackingTouch=", "123");
            if (listener != null) {
                listener.onSeekStart();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onSeek(seekBar.getProgress());
            }
        }
    }

    /**
     * Receives the start of a seek drag and, on release, the final progress in the units set from
     * getTotal.
     */
    public interface RecordListAdapterListener {
        void onSeek(int progress);

        void onSeekStart();
    }
}
