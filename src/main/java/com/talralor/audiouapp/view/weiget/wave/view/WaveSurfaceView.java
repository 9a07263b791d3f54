/*
 * Sets up a SurfaceView as a see-through layer over other views. Every constructor runs init,
 * which sets the margin from 20 pt and makes the surface translucent and a media overlay.
 */
package com.talralor.audiouapp.view.weiget.wave.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.talralor.library.utils.AdaptScreenUtils;

/**
 * Transparent surface that AudioRecorder draws the live waveform on.
 */
public class WaveSurfaceView extends SurfaceView {

    /**
     * Vertical margin in px that the waveform keeps clear.
     */
    private int line_off;

    public WaveSurfaceView(Context context) {
        super(context);
        init();
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converted through AdaptScreenUtils' xdpi, so the margin follows the width adaptation
        // once adaptWidth has run.
        line_off = AdaptScreenUtils.pt2Px(20);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);
    }

    public int getLine_off() {
        return line_off;
    }
}
