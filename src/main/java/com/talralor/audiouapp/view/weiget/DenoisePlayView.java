/*
 * Shows an overlay that spins a background view while work runs, then shows a countdown in
 * seconds. showView makes it visible and starts an endless two-second rotation. startCountdown
 * cancels the rotation and starts one of two CountdownView widgets. stopCountdown stops and hides
 * both countdowns along with the unit label.
 */
package com.talralor.audiouapp.view.weiget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.talralor.audiouapp.R;

public class DenoisePlayView extends RelativeLayout {

    private View viewBg;
    private CountdownView countdownView1, countdownView2;
    private TextView tvUnit;
    private ObjectAnimator objectAnimator;

    public DenoisePlayView(Context context) {
        this(context, null);
    }

    public DenoisePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DenoisePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.popup_play, this);
        viewBg = findViewById(R.id.view_bg);
        countdownView1 = findViewById(R.id.countdownView1);
        countdownView2 = findViewById(R.id.countdownView2);
        tvUnit = findViewById(R.id.tvUnit);
        // The view makes one full turn every 2000 ms at constant speed, repeating until cancelled.
        objectAnimator = ObjectAnimator.ofFloat(viewBg, "rotation", 0, 360);
        objectAnimator.setDuration(2000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // The empty listener makes the view clickable, so it takes touches that would otherwise
        // reach the views beneath it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void showView() {
        setVisibility(VISIBLE);
        objectAnimator.start();
    }

    public void startCountdown(int total, boolean is2) {
        // Adds one second before converting to milliseconds: total 5 starts the countdown at 6000
        // ms.
        total += 1;
        objectAnimator.cancel();
        // is2 picks the second countdown view and shows the unit label; otherwise the first view
        // runs and the label is hidden.
        if (is2) {
            countdownView1.setVisibility(GONE);
            countdownView2.setVisibility(VISIBLE);
            tvUnit.setVisibility(VISIBLE);
            countdownView2.start(total * 1000);
        } else {
            countdownView1.setVisibility(VISIBLE);
            countdownView2.setVisibility(GONE);
            tvUnit.setVisibility(GONE);
            countdownView1.start(total * 1000);
        }

    }

    /**
     * Leaves the overlay itself visible and does not restart the rotation.
     */
    public void stopCountdown() {
        countdownView1.stop();
        countdownView2.stop();
        countdownView1.setVisibility(GONE);
        countdownView2.setVisibility(GONE);
        tvUnit.setVisibility(GONE);
    }

}
