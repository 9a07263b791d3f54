/*
 * Makes the horizontal SeekBar upright by giving it swapped sizes and a rotated canvas. Measuring
 * and size changes exchange width and height, so the superclass lays out a horizontal bar as long
 * as the view is tall. onDraw rotates and shifts the canvas so that bar paints bottom-to-top.
 * onTouchEvent never calls the superclass: it sets progress itself through trackTouch and reports
 * start and stop to the stored listener.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom-to-top: the minimum is at the bottom.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Copy of the listener, so onTouchEvent can send start and stop tracking itself.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar lays itself out horizontally in a box with width and height swapped.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the inner horizontal bar with the specs exchanged, then swaps the result back
        // so the parent sees the upright size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees points the drawing's x axis upward. Translating by -height maps
        // x=0 to the bottom edge and x=height to the top; without it the bar would lie above the
        // view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Moves the thumb to the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the vertical drag as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                setPressed(false);
                break;
            // A cancelled gesture ends tracking without applying the touch position.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                setPressed(false);
                break;
            default:
                break;
        }
        // Consumes every event while enabled, so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * Maps the touch height to a value between min and max.
     */
    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room between the paddings there is no track to map onto, and the ratio would
        // divide by zero.
        if (available <= 0) {
            return;
        }
        // Distance of the touch above the bottom padding, over the track height. With height 300,
        // padding 10 on each side and y 150, the ratio is (300-10-150)/280 = 0.5. Touches past
        // either end clamp to 0 or 1.
        float ratio = (getHeight() - getPaddingBottom() - event.getY()) / available;
        ratio = Math.max(0f, Math.min(1f, ratio));
        // getMin exists only from API 26; before that the range starts at 0.
        int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getMin() : 0;
        // With min 0 and max 100, a ratio of 0.5 gives progress 50.
        setProgress(min + Math.round(ratio * (getMax() - min)));
    }
}
