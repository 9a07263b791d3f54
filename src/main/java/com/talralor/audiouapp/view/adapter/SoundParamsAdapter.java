/*
 * Shows one vertical slider per SoundParamsEntity, with its name and current value. Releasing a
 * slider writes its progress back into the entity and redraws all rows, so the value label
 * follows.
 */
package com.talralor.audiouapp.view.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.SoundParamsEntity;
import com.talralor.audiouapp.view.weiget.VerticalSeekBar;

import java.util.List;

public class SoundParamsAdapter extends BaseQuickAdapter<SoundParamsEntity, BaseViewHolder> {
    public SoundParamsAdapter(@Nullable List<SoundParamsEntity> data) {
        super(R.layout.item_sound_params, data);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void convert(BaseViewHolder helper, SoundParamsEntity item) {
        // Holders are never recycled, so each row keeps its own slider and the listener set here.
        helper.setIsRecyclable(false);

        helper.setText(R.id.seekBarName, item.getName())
                .setText(R.id.seekBarValue, "" + item.getProgress());

        VerticalSeekBar verticalSeekBar = (VerticalSeekBar) helper.getView(R.id.seekBar);
        // Min and max are set before progress, so the progress is applied within this entity's
        // range rather than a previous one.
        verticalSeekBar.setMin(item.getMin());
        verticalSeekBar.setMax(item.getMax());
        verticalSeekBar.setProgress(item.getProgress());
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release writes back, so the value label updates once per drag through
                // the full rebind.
                item.setProgress(seekBar.getProgress());
                notifyDataSetChanged();
            }
        });
    }
}
