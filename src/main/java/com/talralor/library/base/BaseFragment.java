/*
 * Base fragment that mirrors BaseActivity; it must be attached to a BaseActivity, whose loading
 * dialog and tokenInvalid handling it uses. The root view is inflated once and kept.
 * onActivityCreated creates the presenter if none exists, binds the views, and then runs initView,
 * initListener and initData in order. onDestroyView releases the view binding and onDestroy
 * detaches the presenter, while every lifecycle step is logged under the subclass name.
 */
package com.talralor.library.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talralor.library.R;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment<T extends RxPresenter> extends RxFragment implements BaseView {
    protected String TAG = getClass().getSimpleName();//当前类名
    protected T mPresenter;//presenter
    protected BaseActivity mActivity;//activity
    protected Context mContext;
    protected View mRootView;
    private Unbinder mUnBinder;
    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host activity is not a BaseActivity.
        mActivity = (BaseActivity) context;
        mContext = context;
        super.onAttach(context);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        println("onCreate");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        println("onCreateView");
        // The first view inflated is cached and returned again whenever the view is recreated, so
        // the views and their state carry over; container only supplies layout params and the view
        // is not attached to it.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        println("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // A presenter that getPresenter created earlier is kept.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        // Binds against the cached mRootView, and each time the view is created a new Unbinder
        // replaces the previous one.
        mUnBinder = ButterKnife.bind(this,mRootView);
        initView();//初始化view
        initListener();//初始化监听
        initData();//初始化数据

    }


    @Override
    public void onStart() {
        super.onStart();
        println("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        println("onResume");
        initRxLifecycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        println("onHiddenChanged："+hidden+"，isHidden："+isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        println("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        println("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        println("onDestroyView");
        // Paired with the bind call in onActivityCreated.
        mUnBinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        println("onDestroy");
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public boolean isFinished() {
        // Returns isDetached(), which is true after the fragment has been detached from its UI
        // through a FragmentTransaction.
        return isDetached();
    }

    /**
     * 打印log
     * @param msg
     */
    protected void println(String msg) {
        L.e(TAG, msg);
    }

    @Override
    public void showLoading(String msg) {
        // Delegates to the host activity, so the fragment uses that activity's single loading
        // dialog.
        mActivity.showLoading(msg);
    }

    @Override
    public void hideLoading() {
        mActivity.hideLoading();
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
        // Passes token handling up to the host activity.
        this.getBaseActivity().tokenInvalid();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return mActivity;
    }

    @Override
    public RxPresenter getPresenter() {
        //为空的时候，再创建
        if (mPresenter == null) {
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
     * 加载布局的ID
     */
    protected abstract int getLayoutId();

    /**
     * 创建presenter对象
     */
    protected abstract T createPresenter();

    /**
     * 初始化view
     */
    protected  void initView() {
    }

    /**
     * 初始化监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();
}
