// Stand-in for IndicatorSeekBar 2.x (not served by Maven Central): only the members this app calls.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** Every progress change. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
