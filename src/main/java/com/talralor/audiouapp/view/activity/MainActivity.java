/*
 * Hosts the app's three bottom-bar tabs (record, files, settings) in one frame layout and styles
 * the bar to match the tab shown. It provides the per-tab fragments and the bar's look as
 * overrides of the base activity, and the tabs are opened with switchFragment. When it starts, it
 * holds a partial wake lock, asks the presenter to load data and check for updates, and shows a
 * privacy popup unless the user already agreed or rejected it less than 48 hours ago. Five seconds
 * after listeners are set up it starts ForegroundService if that service isn't running. onDestroy
 * stops that service and releases the lock. Back must be pressed twice within two seconds to
 * finish.
 */
package com.talralor.audiouapp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.service.ForegroundService;
import com.talralor.audiouapp.presenter.MainPresenter;
import com.talralor.audiouapp.view.fragment.RecordAudioFragment;
import com.talralor.audiouapp.view.fragment.RecordFileFragment;
import com.talralor.audiouapp.view.fragment.SettingFragment;
import com.talralor.audiouapp.view.interfaces.MainView;
import com.talralor.audiouapp.view.weiget.PrivacyPopup;
import com.talralor.library.base.BaseFragment;
import com.talralor.library.base.BaseFragmentActivity;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.ToastUtils;

public class MainActivity extends BaseFragmentActivity<MainPresenter> implements MainView {

    /**
     * These tags are used when createFragment adds a fragment and again when onAttachFragment
     * matches reattached fragments, so the two places must use the same values.
     */
    public final static String Tab1 = "tab1";
    public final static String Tab2 = "tab2";
    public final static String Tab3 = "tab3";

    @BindColor(R.color.bottomButtonSelect)
    int selectedColor;

    @BindColor(R.color.bottomButtonDefault)
    int defaultColor;

    @BindView(R.id.main_bottom)
    View mainBottom;

    @BindView(R.id.main_fl)
    FrameLayout mainFl;

    @BindViews({R.id.bottom_iv1, R.id.bottom_iv2, R.id.bottom_iv3})
    ImageView[] mainIv;

    @BindViews({R.id.bottom_tv1, R.id.bottom_tv2, R.id.bottom_tv3})
    TextView[] mainTv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Indexed by tab position, in the same order as mainIv and mainTv (bottom_iv1 to bottom_iv3).
     */
    int[] selectIcon = {R.drawable.ic_record_select, R.drawable.ic_file_select, R.drawable.ic_setting_select};
    int[] defaultIcon = {R.drawable.ic_record_default, R.drawable.ic_file_default, R.drawable.ic_setting_default};

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }


    @Override
    protected void initView() {
        super.initView();
        // The lock is taken before anything else and is held until onDestroy releases it.
        acquireWakeLock();

        mPresenter.initData();
        mPresenter.checkUpdate();

        // Consent is stored as a string holding milliseconds since the epoch. Any stored agreement
        // skips the popup for good.
        Object privacy_agree_time = CacheUtils.getInstance().getString("privacy_agree_time");
        if (privacy_agree_time != null) {
            return;
        } else {
            Object privacy_reject_time = CacheUtils.getInstance().getString("privacy_reject_time");
            if (privacy_reject_time != null) {
                // The window is 48 * 60 * 60 * 1000 = 172,800,000 ms, and the l suffix makes the
                // product long. For example, a rejection 10 hours ago gives 36,000,000 ms, which
                // is under the window, so the method returns. Once 48 hours pass, the popup shows
                // again.
                long time = Long.parseLong((String) privacy_reject_time);
                if (System.currentTimeMillis() - time < 48 * 60 * 60 * 1000l) {
                    return;
                }
            }
        }
        PrivacyPopup popup = new PrivacyPopup(this, new PrivacyPopup.PrivacyClickListener() {
            @Override
            public void onClick() {
                PrivacyActivity.start(MainActivity.this);
            }

            @Override
            public void onAgree() {
                // Clearing the reject time means only the agreement matters from now on.
                CacheUtils.getInstance().put("privacy_agree_time", System.currentTimeMillis() + "");
                CacheUtils.getInstance().remove("privacy_reject_time");
            }

            @Override
            public void onReject() {
                // Records only the rejection time, which starts the 48-hour quiet period checked
                // above.
                CacheUtils.getInstance().put("privacy_reject_time", System.currentTimeMillis() + "");
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Null whenever no lock is held. It is set in acquireWakeLock and cleared in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // The null check stops a repeat call from creating and acquiring a second lock.
        if (wakeLock == null) {
            PowerManager pManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
            wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainActivity");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mForegroundService is set only when this activity itself started the service, so a
        // service that was already running is left alone.
        if (mForegroundService != null) {
            stopService(mForegroundService);
            mForegroundService = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Creates each tab's fragment the first time it is needed and caches it in mFragments. The
     * fragment is added to main_fl, with its tag, in the caller's transaction. Later calls return
     * the cached fragment without adding it again.
     */
    @Override
    protected BaseFragment createFragment(int position, FragmentTransaction transaction) {
        BaseFragment fragment;
        // onAttachFragment may already have created and partly filled the array when fragments are
        // restored, so it is created here only if it is missing.
        if (mFragments == null) {
            mFragments = new BaseFragment[3];
        }

        fragment = mFragments[position];
        if (fragment == null) {
            String fragmentTag = "";
            switch (position) {
                case 0:
                    fragmentTag = Tab1;
                    fragment = RecordAudioFragment.newInstance();
                    break;
                case 1:
                    fragmentTag = Tab2;
                    fragment = RecordFileFragment.newInstance();
                    break;
                case 2:
                    fragmentTag = Tab3;
                    fragment = SettingFragment.newInstance();
                    break;
                default:
                    break;
            }
            mFragments[position] = fragment;
            transaction.add(R.id.main_fl, fragment, fragmentTag);
        }
        return fragment;
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected void initListener() {
        // The 5000 ms delay puts the service start well after the activity is set up. On Android O
        // and later, startForegroundService is used instead of startService.
        mainBottom.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ForegroundService.serviceIsLive) {
                    mForegroundService = new Intent(MainActivity.this, ForegroundService.class);
                    mForegroundService.putExtra("Foreground", "This is a foreground service.");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(mForegroundService);
                    } else {
                        startService(mForegroundService);
                    }
                }
            }
        }, 5000);
    }

    /**
     * GONE also removes the bar's layout space, unlike INVISIBLE.
     */
    public void changeBottomView(boolean isHide){
        if(isHide)mainBottom.setVisibility(View.GONE);
        else mainBottom.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The first tab opens right away. The app-start event is reported 2 s later from a post on
        // the bottom bar.
        switchFragment(0);
        mainBottom.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.upEvent(getBaseActivity(), "EVENT_APP_START");
            }
        }, 2000);

    }

    /**
     * Tapping the record icon while the record tab is showing asks RecordAudioFragment to check
     * permissions instead of switching. The other two icons only switch tabs.
     */
    @OnClick({R.id.bottom_iv1, R.id.bottom_iv2, R.id.bottom_iv3})
    public void onCheckedChanged(View view) {
        switch (view.getId()) {
            case R.id.bottom_iv1:
                if (mShowFragmentPos == 0) {
                    ((RecordAudioFragment) mFragments[0]).checkPermission(true);
                } else {
                    switchFragment(0);
                }
                break;
            case R.id.bottom_iv2:
                switchFragment(1);
                break;
            case R.id.bottom_iv3:
                switchFragment(2);
                break;
        }

    }

    @Override
    protected void changeButtonState(int position) {
        // The icon arrays are index-aligned with mainIv and mainTv, with slot i belonging to tab i.
        for (int i = 0; i < mainTv.length; i++) {
            if (i == position) {
                mainIv[i].setImageResource(selectIcon[i]);
                mainTv[i].setTextColor(selectedColor);
            } else {
                mainIv[i].setImageResource(defaultIcon[i]);
                mainTv[i].setTextColor(defaultColor);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reattached fragments are matched by tag into empty slots. createFragment then finds them
     * cached and doesn't add duplicates to main_fl.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (mFragments == null) mFragments = new BaseFragment[3];
        if (mFragments[0] == null && fragment.getTag().equals(Tab1)) {
            mFragments[0] = (RecordAudioFragment) fragment;
        } else if (mFragments[1] == null && fragment.getTag().equals(Tab2)) {
            mFragments[1] = (RecordFileFragment) fragment;
        } else if (mFragments[2] == null && fragment.getTag().equals(Tab3)) {
            mFragments[2] = (SettingFragment) fragment;
        }
    }

    /**
     * Set by the first back press. mHandler clears it when the delayed message arrives 2000 ms
     * later.
     */
    public static boolean isExit = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private Intent mForegroundService;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so exit() decides whether the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Presses at 0 s and 1.5 s finish the activity. Presses at 0 s and 2.5 s show the toast again,
     * because the flag was reset at 2 s.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            ToastUtils.showShortToast(this, "再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

}
