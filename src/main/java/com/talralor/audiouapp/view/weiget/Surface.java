/*
 * Surface view that draws a small icon swinging around a fixed point. A Timer, started when the
 * surface is created, ticks every 50 ms on its own thread, steps the angle by one degree and sends
 * message 0 to a Handler. The Handler redraws through canvas_ok on the thread that built the view.
 * The angle and direction flag are shared between these threads. Destroying the surface cancels
 * the timer, and the next creation starts a fresh one.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talralor.audiouapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class Surface extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Paint mPaint;
    Bitmap bmp;
    /**
     * Bound to the looper of the thread that constructs the view, so drawing happens there rather
     * than on the timer thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                canvas_ok();
            }
            super.handleMessage(msg);
        }
    };
    int degree = 0;
    Timer timer = new Timer();
    boolean flag = true;

    public Surface(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_roate);
        // Fixed at 14x14 pixels whatever the screen density.
        bmp = Bitmap.createScaledBitmap(bmp, 14, 14, false);


    }

    public void canvas_ok() {
        Canvas canvas = null;
        try {
            canvas = mHolder.lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Matrix matrix = new Matrix();
            // The icon is shifted 130 px right and then rotated about (130,130), so at degree 0 it
            // sits straight above that point and it orbits the point at a radius of 130 px.
            matrix.postTranslate(130, 0);
            matrix.postRotate(degree, 130, 130);
            canvas.drawBitmap(bmp, matrix, mPaint);
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        canvas_ok();
        // the timer is cancelled and cleared when the surface is destroyed
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // swing the angle up to 360 and back down to 0
                if (flag) {
                    // At one degree per 50 ms tick, a swing from 0 to 360 takes 360 ticks, about
                    // 18 s, before the direction flips.
                    degree++;

                    if (degree == 360) {
                        flag = false;
                    }
                } else {
                    degree--;
                    if (degree == -360 || degree == 0) {
                        flag = true;
                    }
                }
                Log.e("flag", degree + "  : " + flag);
                handler.sendEmptyMessage(0);
            }
        }, 50, 50);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

}
