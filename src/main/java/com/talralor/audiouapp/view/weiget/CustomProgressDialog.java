/*
 * Shows a non-cancelable progress dialog for a denoise job, with a rotating ad picture area below
 * the bar. Callers either drive the bar themselves with setProgressTotal and setProgress, or call
 * startProgress. In that case a main-looper Handler estimates a total and adds 100 every 100 ms.
 * showAdView fills the ad list and starts a 15 second rotation through the same Handler, with each
 * job keyed by its own message code. The close button tells the registered
 * CustomProgressDialogCancel and stops the ticks, and dismiss removes all three kinds of pending
 * message.
 */
package com.talralor.audiouapp.view.weiget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.ADEntity;
import com.talralor.audiouapp.utils.TimeUtil;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomProgressDialog extends Dialog {

    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private FrameLayout adView, csjView;
    /**
     * Optional; when it is null, the close button only changes the title and stops the ticks.
     */
    private CustomProgressDialogCancel customProgressDialogCancel;

    public void setCustomProgressDialogCancel(CustomProgressDialogCancel customProgressDialogCancel) {
        this.customProgressDialogCancel = customProgressDialogCancel;
    }

    public CustomProgressDialog(@NonNull Context context) {
        this(context, 0, true);
    }


    public CustomProgressDialog(@NonNull Context context, boolean cancelable) {
        this(context, 0, cancelable);
    }

    /**
     * Builds the layout and binds the views; once built, back presses and outside taps do not
     * close the dialog. A themeResId of 0 gives the default dialog theme.
     */
    public CustomProgressDialog(@NonNull Context context, @StyleRes int themeResId, boolean cancelable) {
        super(context, themeResId);
        setContentView(R.layout.dialog_custom_progress);
        // Gives a fully transparent window background, so only the layout's own drawing shows
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mTvTitle = findViewById(R.id.tvTitle);
        mProgressBar = findViewById(R.id.progress);
        adView = findViewById(R.id.adView);
        csjView = findViewById(R.id.csjView);
        imageView = findViewById(R.id.imageView);
        // Tapping the ad picture opens a fixed web page with an ACTION_VIEW intent, started from
        // the constructor's context.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.adhost.example/h5");
                Intent checkoutIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(checkoutIntent);
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot call onCancel more than once; nothing
                // in this class enables it again.
                v.setEnabled(false);
                if (customProgressDialogCancel != null) customProgressDialogCancel.onCancel();
                mTvTitle.setText("正在取消降噪...");
                // Only the progress ticks stop here; the ad rotation keeps running and the dialog
                // stays open until dismiss is called.
                mHandler.removeMessages(adProgross);
            }

        });

        // The context must be an Activity, otherwise this cast throws ClassCastException after all
        // the setup above.
        activity = (Activity) context;
    }

    public void setProgressTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Sets the bar's max for callers that push progress themselves through setProgress.
     */
    public void setProgressTotal(String title, int total) {
        mTvTitle.setText(title);
        mProgressBar.setMax(total);
    }

    public void setProgress(int process) {
        mProgressBar.setProgress(process);
    }

    /**
     * Must run before any ad message is handled, since showAD and the rotation both read
     * adViewList.
     */
    public void showAdView() {
        initViewPager();
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Estimates the job's duration from length and a cached time per piece, shows it in the title,
     * then starts the self-driven ticks from zero.
     */
    public void startProgress(int length) {
        String denoise_time = CacheUtils.getInstance().getString("denoise_time");
        // A cached value replaces the 5000 default; a non-numeric one makes parseInt throw
        // NumberFormatException.
        if (denoise_time != null) countTime = Integer.parseInt(denoise_time);
        L.i("zgy", "平均每次处理时间：" + countTime);
        int total = 0;
        //处理总时长，分片总数*平均每次处理时间+分片总数*100
        int mc = length / 2;
        for (int i = 0; i < mc; i++) {
            total += 100;
        }
        // Example: length 10 gives mc 5, the loop adds 500, and 5 * 5000 more gives total 25500.
        // Length 11 gives the same, since the division drops the remainder. At 100 per 100 ms
        // tick, the bar fills in about 25.5 seconds.
        total = total + (mc * countTime);
        totalTime = total;
        String text = UIUtils.getString(R.string.ai_processing_time) + TimeUtil.formatPlayTime2(total);
        mTvTitle.setText(text);
        current = 0;
        mProgressBar.setMax(total);
        // The first tick comes after 100 ms, and each handled tick posts the next one.
        mHandler.sendEmptyMessageDelayed(adProgross, 100);
    }

    private int current;
    private int totalTime;
    private List<ADEntity> adViewList;

    /**
     * Default time per piece, counted in the same units as the 100-per-tick progress steps.
     */
    private int countTime = 5000;
    private Activity activity;

    private int adIndex;
    private ImageView imageView;
    /**
     * Bound to the main looper, so every view update runs on the UI thread. It reads the
     * message-code fields declared below when each message arrives, after field setup is done.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == adProgross) {
                // ProgressBar clamps values above its max, so the bar stays full if ticks run past
                // the estimate.
                current += 100;
                mProgressBar.setProgress(current);
                mHandler.sendEmptyMessageDelayed(adProgross, 100);
            } else if (msg.what == adWhat) {
                // Wraps to the first ad: with six entries, index 5 steps to 6 and is reset to 0.
                adIndex++;
                if (adIndex < adViewList.size()) {
                    showAD();
                } else {
                    adIndex = 0;
                    showAD();
                }
            } else if (msg.what == closeWhat) {
                dismiss();
            }
        }
    };
    /**
     * Message codes for the progress tick, the ad rotation and the close. They must stay distinct,
     * since handleMessage and dismiss tell them apart by value.
     */
    private int adProgross = 100;
    /**
     * How long each ad stays on screen, in milliseconds; it is the delay before the next rotation
     * message.
     */
    private int adTime = 15000;
    private int adWhat = 200;

    private int closeWhat = 600;

    public interface CustomProgressDialogCancel {
        void onCancel();
    }

    @Override
    public void dismiss() {
        // Pending close, ad and progress messages are dropped, so nothing fires on a dismissed
        // dialog.
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeMessages(closeWhat);
            mHandler.removeMessages(adWhat);
            mHandler.removeMessages(adProgross);
        }
    }

    /**
     * 初始化广告栏轮播图片
     */
    private void initViewPager() {
        // A new list is built on each call; adIndex is not reset, so a repeat call carries on from
        // the current ad.
        adViewList = new ArrayList<>();
        // The ad.host system property points the pictures elsewhere, e.g. at this machine in tests.
        String adHost = System.getProperty("ad.host", "http://www.adhost.example");
        adViewList.add(new ADEntity(1, adHost + "/ad/01.jpg"));
        adViewList.add(new ADEntity(1, adHost + "/ad/02.jpg"));
        adViewList.add(new ADEntity(1, adHost + "/ad/03.jpg"));
        adViewList.add(new ADEntity(1, adHost + "/ad/04.jpg"));
        adViewList.add(new ADEntity(1, adHost + "/ad/05.jpg"));
        adViewList.add(new ADEntity(1, adHost + "/ad/06.jpg"));
        showAD();
    }

    private void showAD() {
        if (imageView != null) {
            // adIndex stays in range because the rotation handler wraps it back to zero.
            ADEntity adEntity = adViewList.get(adIndex);
            // Every entry built above has type 1, so the picture path runs; any other type would
            // show csjView instead.
            if (adEntity.getType() == 1) {
                csjView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (getContext() != null) {
                    // Any exception from the image load is dropped, so the next rotation still
                    // gets scheduled.
                    try {
                        Glide.with(getContext())
                                .load(adEntity.getUrl())
                                .into(imageView);
                    } catch (Exception e) {
                    }
                }
            } else {
                imageView.setVisibility(View.GONE);
                csjView.setVisibility(View.VISIBLE);
            }
            // Schedules the next rotation; dismiss removes it.
            mHandler.sendEmptyMessageDelayed(adWhat, adTime);
        }
    }


}
