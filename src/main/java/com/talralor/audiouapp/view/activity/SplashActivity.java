/*
 * Shows a splash video from raw resources and, three seconds after initData, opens MainActivity
 * and closes itself. The timer runs on the app-wide handler rather than one owned by this
 * activity.
 */
package com.talralor.audiouapp.view.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import butterknife.BindView;

import com.talralor.audiouapp.R;
import com.talralor.library.BaseApp;
import com.talralor.library.base.BaseActivity;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.L;

public class SplashActivity extends BaseActivity {
    @BindView(R.id.videoView)
    VideoView videoView;

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The resource URI is built from this package's name, so it resolves to raw/splash in this
        // app.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/splash"));
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                L.i("zgy", "onPrepared");
            }
        });
        //跳转主界面
        BaseApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left or destroyed before the delay opens nothing.
                if (isDestroyed()) {
                    return;
                }
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // doesn't return here.
                finish();
            }
        }, 3 * 1000);

    }

    @Override
    protected RxPresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }
}
