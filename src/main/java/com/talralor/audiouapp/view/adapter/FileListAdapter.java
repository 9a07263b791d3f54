/*
 * Lists audio files under title rows, binding each file row's name, size, duration, type, date, a
 * select toggle and a play control. Two pieces of state drive the rows. The select list is changed
 * by taps and handed by reference to FileListListener and getSelect. playPosition is the adapter
 * position of the playing row; it colours that row, expands its detail panel and picks its icons.
 * Seek gestures reach the ListProgressListener through the holder's listener field, which is
 * refreshed on every bind.
 */
package com.talralor.audiouapp.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.FileAdapterEntity;
import com.talralor.audiouapp.model.entity.FileEntity;
import com.talralor.audiouapp.view.interfaces.ListProgressListener;
import com.talralor.library.base.BaseMultiItemAdapter;
import com.talralor.library.utils.TimeUtil;
import com.talralor.library.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseMultiItemAdapter<FileAdapterEntity, RecordItemViewHolder> {

    private ArrayList<FileEntity> select = new ArrayList<>();
    private FileListListener fileListListener;
    private ListProgressListener listener;
    /**
     * Adapter position of the playing row, counting title rows. The constructor sets it to -1,
     * which means no row is playing.
     */
    private int playPosition;

    public FileListAdapter(List<FileAdapterEntity> list) {
        super(list);
        playPosition = -1;
        addItemType(FileAdapterEntity.TITLE, R.layout.item_title);
        addItemType(FileAdapterEntity.FILE, R.layout.item_file);
    }

    public void setFileListListener(FileListListener fileListListener) {
        this.fileListListener = fileListListener;
    }

    public void setListener(ListProgressListener listener) {
        this.listener = listener;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * Redraws every row because both the old and the new playing row change.
     */
    public void setPlayPosition(int position) {
        playPosition = position;
        notifyDataSetChanged();
    }

    public ArrayList<FileEntity> getSelect() {
        return select;
    }

    @Override
    protected void convert(RecordItemViewHolder helper, FileAdapterEntity item) {
        if (item.getItemType() == FileAdapterEntity.TITLE) {
            helper.setText(R.id.tv_title, item.getTimeTitle());
        } else if (item.getItemType() == FileAdapterEntity.FILE) {
            FileEntity f = item.getFileEntity();
            helper.setText(R.id.tvFileName, f.getName())
                    .setText(R.id.tv_size, f.getSize())
                    .setText(R.id.tv_duration, TimeUtil.formatPlayTime(f.getDuration()))
                    .setText(R.id.tv_type, f.getType())
                    .setText(R.id.tv_time, TimeUtil.formatFullDate(f.getCreateTime()))
                    .setImageResource(R.id.btnSelect, select.contains(f) ? R.drawable.ic_file_selected : R.drawable.ic_file_unselect)
                    .setImageResource(R.id.btn_play, helper.getAdapterPosition() == playPosition ? R.drawable.ic_list_pause : R.drawable.ic_list_play)
                    .setTextColor(R.id.tvFileName, UIUtils.getColor(helper.getAdapterPosition() == playPosition ? R.color.colorAccent : R.color.defaultTextColor))
                    .addOnClickListener(R.id.btn_play);
            // A fresh listener is set on each bind and captures this bind's file. fileListListener
            // is called without a null check, so it must be set before the first tap.
            helper.getView(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (select.contains(f)) {
                        select.remove(f);
                    } else {
                        select.add(f);
                    }
                    notifyItemChanged(helper.getAdapterPosition());
                    fileListListener.onSelectListener(select);
                }
            });

            //=========以下处理播放相关=========
            View viewDetail = helper.getView(R.id.detail_view);
            // The panel expands only for the playing row, and only if it is not already on screen.
            // Rebinding that row while its panel shows therefore collapses it again.
            if (helper.getAdapterPosition() == playPosition && !viewDetail.isShown()) {
                helper.setGone(R.id.detail_view, true);
                helper.setGone(R.id.item_show_bg, true);
                helper.setGone(R.id.item_hidden_bg, false);
            } else {
                helper.setGone(R.id.detail_view, false);
                helper.setGone(R.id.item_show_bg, false);
                helper.setGone(R.id.item_hidden_bg, true);
            }


            // Play status overrides the icon chosen from playPosition above: 0 and 2 show play, 1
            // shows pause, and any other value keeps the earlier icon.
            ImageView ivPlayStatus = helper.getView(R.id.btn_play);
            if (f.getPlayStatus() == 0) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_play);
            } else if (f.getPlayStatus() == 1) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_pause);
            } else if (f.getPlayStatus() == 2) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_play);
            }

            helper.listener = listener;

            // Max is set before progress because SeekBar clamps progress to its current max.
            helper.seekBar.setMax(f.getTotal());
            helper.seekBar.setProgress(f.getCurrent());
            helper.setText(R.id.tvCurrent, TimeUtil.formatPlayTime(f.getCurrent()));
        }

    }

    public interface FileListListener {
        void onSelectListener(ArrayList<FileEntity> select);
    }
}
