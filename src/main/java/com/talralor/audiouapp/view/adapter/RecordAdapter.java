/*
 * Lists recordings under title rows, binding each record's name, time, duration, size, type,
 * badges and play control. selectedPosition starts at 0 and picks the highlighted row. It
 * recolours that row's texts, expands its detail panel and is the index getSelectAudio reads. Play
 * state and progress come from the record itself. Seek gestures reach the ListProgressListener
 * that each bind copies into the RecordItemViewHolder. Clicks on play, share, btn_you and more go
 * through the adapter's child-click callback.
 */
package com.talralor.audiouapp.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.entity.RecordAdapterEntity;
import com.talralor.audiouapp.view.interfaces.ListProgressListener;
import com.talralor.library.base.BaseMultiItemAdapter;
import com.talralor.library.utils.TimeUtil;
import com.talralor.library.utils.UIUtils;

import java.util.List;

public class RecordAdapter extends BaseMultiItemAdapter<RecordAdapterEntity, RecordItemViewHolder> {
    /**
     * Adapter position of the highlighted row, counting title rows; it is 0 before any
     * setSelectedPosition call.
     */
    private int selectedPosition;
    private ListProgressListener listener;


    public RecordAdapter(List<RecordAdapterEntity> items) {
        super(items);
        selectedPosition = 0;
        addItemType(RecordAdapterEntity.TITLE, R.layout.item_title);
        addItemType(RecordAdapterEntity.RECORD, R.layout.item_record);

    }

    public void setListener(ListProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(RecordItemViewHolder helper, RecordAdapterEntity item) {
        if (item.getItemType() == RecordAdapterEntity.TITLE) {
            helper.setText(R.id.tv_title, item.getTimeTitle());
        } else if (item.getItemType() == RecordAdapterEntity.RECORD) {
            RecordEntity record = item.getRecordEntity();
            // Each setGone flag means visible. The progress bar follows isShowProgress, iv_new
            // shows when getIsNew() is 0, tv_rnn shows when getIsRnn() is nonzero, and tv_denoise
            // shows when getDenoise() is nonzero, labelled fast for MODE_CNS and AI otherwise.
            helper.setText(R.id.tv_name, record.getName())
                    .setGone(R.id.progressBar, record.isShowProgress())
                    .setGone(R.id.iv_new, record.getIsNew() == 0)
                    .setText(R.id.tv_time, TimeUtil.formatFullDate(record.getCreateTime()))
                    .setText(R.id.tv_duration, TimeUtil.formatPlayTime(record.getDuration()))
                    .setText(R.id.tv_size, record.getSize())
                    .setText(R.id.tv_type, record.getType())
                    .setTextColor(R.id.tv_name, helper.getAdapterPosition() == selectedPosition ? UIUtils.getColor(R.color.colorAccent) : UIUtils.getColor(R.color.defaultTextColor))
                    .setTextColor(R.id.tv_time, helper.getAdapterPosition() == selectedPosition ? UIUtils.getColor(R.color.defaultTextColor) : UIUtils.getColor(R.color.gray))
                    .setTextColor(R.id.tv_duration, helper.getAdapterPosition() == selectedPosition ? UIUtils.getColor(R.color.defaultTextColor) : UIUtils.getColor(R.color.gray))
                    .setTextColor(R.id.tv_size, helper.getAdapterPosition() == selectedPosition ? UIUtils.getColor(R.color.defaultTextColor) : UIUtils.getColor(R.color.gray))
                    .setGone(R.id.tv_rnn, record.getIsRnn() != 0)
                    .setGone(R.id.tv_denoise, !(record.getDenoise() == 0))
                    .setText(R.id.tv_denoise, (record.getDenoise() == Denoise.MODE_CNS) ? UIUtils.getString(R.string.fast_denoise) : UIUtils.getString(R.string.ai_denoise))
                    .addOnClickListener(R.id.btn_play)
                    .addOnClickListener(R.id.btn_share)
                    .addOnClickListener(R.id.btn_you)
                    .addOnClickListener(R.id.btn_more);
            // Only the two known modes get the white stroke background. Any other nonzero mode
            // keeps the AI label from the chain above and gets no background call here.
            if(record.getDenoise()==Denoise.MODE_CNS){
                helper.setText(R.id.tv_denoise, UIUtils.getString(R.string.fast_denoise))
                        .setBackgroundRes(R.id.tv_denoise,R.drawable.shape_stroke_white);
            }else if(record.getDenoise()==Denoise.MODE_CUSTOM){
                helper.setText(R.id.tv_denoise, UIUtils.getString(R.string.ai_denoise))
                        .setBackgroundRes(R.id.tv_denoise,R.drawable.shape_stroke_white);
            }

            View viewDetail = helper.getView(R.id.detail_view);
            // Expands only the selected row, and only if its panel is not already on screen, so
            // rebinding it while shown collapses it. For example, with selectedPosition 2, the
            // first bind of row 2 opens its panel and every other row closes.
            if (helper.getAdapterPosition() == selectedPosition && !viewDetail.isShown()) {
                helper.setGone(R.id.detail_view, true);
                helper.setGone(R.id.item_show_bg, true);
                helper.setGone(R.id.item_hidden_bg, false);
            } else {
                helper.setGone(R.id.detail_view, false);
                helper.setGone(R.id.item_show_bg, false);
                helper.setGone(R.id.item_hidden_bg, true);
            }

            ImageView ivPlayStatus = helper.getView(R.id.btn_play);
            // Status 0 and 2 both show play and 1 shows pause. Other values leave whatever icon
            // the recycled view already had.
            if (record.getPlayStatus() == 0) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_play);
            } else if (record.getPlayStatus() == 1) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_pause);
            } else if (record.getPlayStatus() == 2) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_play);
            }

            // Recycled holders receive the current listener on every bind, since the holder reads
            // the field at touch time.
            helper.listener = listener;

            // Max is set before progress because SeekBar clamps progress to its max.
            helper.seekBar.setMax(record.getTotal());
            helper.seekBar.setProgress(record.getCurrent());
            helper.setText(R.id.tvCurrent, TimeUtil.formatPlayTime(record.getCurrent()));

            //替换原音样本和智能降噪样本名称显示
            if (UIUtils.getString(R.string.original_sound_example).equals(record.getName())) {
                helper.setText(R.id.tv_name, UIUtils.getString(R.string.original_sound_example));
            } else if (UIUtils.getString(R.string.ai_denoise_sound_example).equals(record.getName())) {
                helper.setText(R.id.tv_name, UIUtils.getString(R.string.ai_denoise_sound_example));
            }
        }


    }

    /**
     * Redraws every row because both the old and the new highlighted rows change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public RecordEntity getSelectAudio() {
        // Reads the data item at selectedPosition, the same index the highlight compares against,
        // so title rows count toward it.
        return getItem(selectedPosition).getRecordEntity();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
