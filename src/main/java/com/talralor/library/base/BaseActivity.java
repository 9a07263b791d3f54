/*
 * Base screen for the app's activities, which joins a layout, a lazily created presenter and a
 * shared activity registry into one fixed lifecycle. onCreate sets the orientation, the status bar
 * and keep-screen-on, inflates getLayout(), binds the views and registers with AppManager. It then
 * calls initIntent, createPresenter (only when none exists yet), initView, initListener and
 * initData in that order. onResume, onPause and onDestroy forward to the presenter when one
 * exists. It also implements the BaseView callbacks with a single reused loading dialog and long
 * toasts, and adds helpers for the soft keyboard and for dimming the window.
 */
package com.talralor.library.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.talralor.library.R;
import com.talralor.library.utils.AdaptScreenUtils;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity<T extends RxPresenter> extends RxAppCompatActivity implements BaseView {

    /**
     * Holds the runtime simple name of the concrete subclass, so log lines from println name the
     * real screen.
     */
    protected String TAG = getClass().getSimpleName();
    protected T mPresenter;//presenter
    protected View mRootView;
    protected Activity mContext;
    /**
     * Built on the first showLoading call and reused after that; it stays null until then.
     */
    protected Dialog mDialog;
    /**
     * Set by ButterKnife in onCreate and released in onDestroy.
     */
    private Unbinder mUnBinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreenOrientation();
        initStatusBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        println("onCreate");
        // Inflated with no parent; the root view is kept in mRootView so subclasses can reach it.
        mRootView = LayoutInflater.from(this).inflate(getLayout(), null);
        setContentView(mRootView);
        // Binding has to come after setContentView, because ButterKnife looks up the annotated
        // views in the content just set.
        mUnBinder = ButterKnife.bind(this);
        mContext = this;
        // Added here and removed in onDestroy, so AppManager knows this activity from creation
        // until destruction.
        AppManager.getAppManager().addActivity(this);
        // Runs before any presenter exists, so a subclass can read intent extras or saved state
        // that createPresenter needs, or assign mPresenter itself.
        initIntent(savedInstanceState);
        // A presenter that is already set, by initIntent or by an earlier getPresenter call, is
        // kept rather than replaced.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        // These three hooks run in this order once the presenter exists, so initListener and
        // initData can rely on views prepared in initView.
        initView();//初始化view
        initListener();//初始化监听
        initData();//初始化数据
    }

    public void initStatusBar() {
        // With the default true, the status bar takes the topBarColor resource with light icons
        // and the content fits below it; a subclass returning false gets the library's reset state
        // instead.
        if (isImmersionBar()) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.topBarColor)
                    .statusBarDarkFont(false, 0.2f).init();
        } else {
            ImmersionBar.with(this).reset().init();
        }
    }


    public void initScreenOrientation() {
        if (isPortrait()) {
            try {
                // Any exception from the orientation request is swallowed so that onCreate carries
                // on.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
            }
        }
    }


    /**
     * 设置隐藏虚拟按键
     */
    public void setHideVirtualKey(Window window) {
        // From KitKat on, sticky immersive mode lets the user swipe the bars in for a moment;
        // older versions add low profile to the fullscreen and hide-navigation flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY//滑出系统栏后自动隐藏
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE//防止系统栏显示或隐藏时布局变化
                    | View.SYSTEM_UI_FLAG_FULLSCREEN//隐藏状态栏，即全屏
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//隐藏导航栏
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN//全屏
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//隐藏导航栏
        }
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so a press on empty space
     * closes the keyboard; the focus and window-token checks skip states where no view could own
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onStart() {
        super.onStart();
        println("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        println("onResume");
        // The presenter calls are null-guarded, so a subclass whose createPresenter returns null
        // still runs through the lifecycle.
        if (mPresenter != null) {
            mPresenter.resume();
        }
        initRxLifecycle();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        println("onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        println("onPause");
        if (mPresenter != null) {
            mPresenter.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        println("onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        println("onDestroy");
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        // mUnBinder is assigned in onCreate, so this line relies on onCreate having reached the
        // bind step.
        mUnBinder.unbind();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * Every lifecycle step logs through L.e, using TAG as the tag.
     */
    protected void println(String msg) {
        L.e(TAG, msg);
    }

    /**
     * 恢复亮度
     */
    protected void lightOn() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An alpha of 1 restores full window opacity, undoing lightOff.
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 变暗
     */
    protected void lightOff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An alpha of 0.3 makes the whole window 30 percent opaque; lightOn undoes this.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    /**
     * 延迟弹出软键盘
     *
     * @param editText EditText
     */
    public void autoShowSoftInput(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // 请求获得焦点
        editText.requestFocus();
        // Focus is requested first, and 200 ms later the keyboard is shown for that view from the
        // Timer's own thread; each call creates a new Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /**
     * 弹出软键盘
     *
     * @param v View
     */
    public void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard, then asks again to show it for v, and finally moves focus to v.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(v, InputMethodManager.HIDE_NOT_ALWAYS);
        v.requestFocus();
    }

    /**
     * 隐藏软键盘
     *
     * @param v View
     */
    public void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses v's window token, so any attached view in the window can be passed to close the
        // keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 软键盘是否弹出
     *
     * @return true为弹出，false为未弹出
     */
    protected boolean isShowSoftInput() {
        return getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * 得到自定义的progressDialog
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // The dialog's content is the dialog_view container taken from the inflated layout, after
        // its tipTextView has been given msg.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;

    }

    /**
     * 显示加载
     */
    @Override
    public void showLoading(String msg) {
        // The dialog and its text are created only once: calling showLoading("A") and then
        // showLoading("B") shows a dialog that still reads A.
        if (mDialog == null)
            mDialog = createLoadingDialog(this, msg);
        mDialog.setCanceledOnTouchOutside(false);
        // Showing is skipped while the activity is finishing, which leaves the dialog built but
        // hidden.
        if (!this.isFinishing()) {
            mDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog exists or the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        UIUtils.showToastLong(msg);
    }

    @Override
    public void showNoNet() {
        UIUtils.showToastLong(R.string.api_net_disable);
    }

    @Override
    public void tokenInvalid() {


    }


    @Override
    public boolean isFinished() {
        // Returns Activity.isFinishing(), which is true once finish() has been called.
        return isFinishing();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * 初始化的layout
     */
    protected abstract int getLayout();

    /**
     * 是否是竖屏显示,默认是竖屏
     */
    protected boolean isPortrait() {
        // Returning false skips the orientation request in onCreate.
        return true;
    }

    /**
     * 是否是沉浸式状态栏,默认是
     */
    protected boolean isImmersionBar() {
        return true;
    }

    /**
     * 初始化传入的值,在创建presenter之前调用
     */
    protected void initIntent(Bundle savedInstanceState) {
    }

    /**
     * 初始化view
     */
    protected void initView() {
    }

    /**
     * 按750的宽度适配屏幕
     */
    @Override
    public Resources getResources() {
        // Every call to getResources passes through AdaptScreenUtils.adaptWidth, with 750 as the
        // design width.
        return AdaptScreenUtils.adaptWidth(super.getResources(), 750);
    }

    @Override
    public RxPresenter getPresenter() {
        //为空的时候，再创建
        if (mPresenter == null) {
            // Shares mPresenter with onCreate, so whichever runs first creates the presenter and
            // the other reuses it.
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    /**
     * 生命周期的管理,暂为空实现
     */
    private void initRxLifecycle() {
    }


    /**
     * 创建presenter对象
     */
    protected abstract T createPresenter();

    /**
     * 初始化监听<br/>
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

}
