/*
 * Holder shared by the record and file list adapters. It wires its optional seek bar to whichever
 * ListProgressListener the adapter last stored in the public listener field.
 */
package com.talralor.audiouapp.view.adapter;

import android.view.View;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.view.interfaces.ListProgressListener;
import com.talralor.library.utils.L;

public class RecordItemViewHolder extends BaseViewHolder {

    public SeekBar seekBar;
    public ListProgressListener listener;

    public RecordItemViewHolder(View view) {
        super(view);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // Layouts without R.id.seekBar leave seekBar null and get no seek handling.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        L.i("zgy=onProgressChanged=", "" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    L.i("zgy=onStartTrackingTouch=", "123");
                    // The field is read when the event fires, so a holder rebound to another row
                    // reports to the listener set by that bind. A null listener means the gesture
                    // is ignored.
                    if (listener != null) {
                        listener.onSeekStart();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (listener != null) {
                        // Only the release reports a position, so one drag sends a single onSeek
                        // with the final progress.
                        listener.onSeek(seekBar.getProgress());
                    }
                }
            });
        }
    }

}
