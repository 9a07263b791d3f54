// Stand-in for IndicatorSeekBar 2.x (not served by Maven Central): only the members this app calls.
package com.warkiz.widget;

/** The state passed to OnSeekChangeListener.onSeeking. */
public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
