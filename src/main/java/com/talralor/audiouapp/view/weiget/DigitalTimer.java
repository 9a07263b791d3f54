/*
 * Shows elapsed time as hours, minutes and seconds in three TextViews inflated from
 * view_diaital_timer. start subscribes to an RxJava interval that adds 100 ms to mCurrentMilli per
 * tick on the main thread and rewrites the text at each whole second. pause disposes the
 * subscription but keeps the count, so a later start resumes from it. stop also calls reset to
 * zero the count and the display. getDuration exposes the count in milliseconds.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.stetho.common.LogUtil;
import com.talralor.audiouapp.R;
import com.talralor.library.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class DigitalTimer extends LinearLayout {

    private TextView tvHours, tvMinutes, tvSeconds;
    private String hours, minutes, seconds;
    private String millis;

    /**
     * Elapsed time in ms, advanced in steps of 100; shared by start, reset and getDuration.
     */
    private   int mCurrentMilli = 0;

    /**
     * Subscription of the latest start; each start replaces this reference with a new one.
     */
    private Disposable mDisposable ;

    public DigitalTimer(Context context) {
        this(context, null);
    }

    public DigitalTimer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_diaital_timer, this);
        tvHours = findViewById(R.id.tvHours);
        tvMinutes = findViewById(R.id.tvMinutes);
        tvSeconds = findViewById(R.id.tvSeconds);
    }

    public int getDuration(){
        return mCurrentMilli;
    }

    public void start(){
        int delay = 0;
        // When resuming, the first tick comes one tick (100 ms) later, like every tick after it,
        // so no idle time passes uncounted.
        if(mCurrentMilli>0){
            delay = 100;
        }
        L.i("zgy","延迟执行："+delay);
        // interval emits first after delay, then every 100 ms; ticks are produced on an io thread
        // and observed on the main thread so the TextViews can be touched.
        mDisposable =  Observable.interval(delay, 100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mCurrentMilli += 100;
                        // Only every tenth tick reaches a whole second, so the display changes
                        // once per second. Example: 3723000 ms gives 3723 s, h = 1, m = 123 / 60 =
                        // 2, s = 3, and the text 01:02:03.
                        if(mCurrentMilli%1000 == 0){
                            int h =  mCurrentMilli / 1000 / 3600;
                            int m = ( mCurrentMilli / 1000)%3600 /60;
                            int s = (mCurrentMilli / 1000) % 60;
                            int mill =  mCurrentMilli % 1000 / 10;
                            // Values below 10 get a leading zero so each field stays two digits;
                            // hours above 99 simply print with more digits.
                            if (s < 10) {
                                seconds = "0" + s;
                            } else {
                                seconds = String.valueOf(s);
                            }
                            if (m < 10) {
                                minutes = "0" + m;
                            } else {
                                minutes = String.valueOf(m);
                            }
                            if (h < 10) {
                                hours = "0" + h;
                            } else {
                                hours = String.valueOf(h);
                            }
                            if (mill < 10) {
                                millis = "0" + mill;
                            } else {
                                millis = String.valueOf(mill);
                            }
                            tvHours.setText(hours);
                            tvMinutes.setText(minutes);
                            tvSeconds.setText(seconds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("自定义计时器数据异常------"+throwable.getMessage());
                    }
                });
    }




    public void pause() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * 停止计时并重置
     */
    public void stop() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        reset();
    }

    /**
     * 重置
     */
    public void reset() {
        mCurrentMilli = 0;
        tvHours.setText("00");
        tvMinutes.setText("00");
        tvSeconds.setText("00");
    }

}
