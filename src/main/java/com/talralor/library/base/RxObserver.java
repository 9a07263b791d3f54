/*
 * Observer that ties a request's lifecycle to a BaseView. It registers itself with the view's
 * presenter and, when enabled, shows and hides a loading indicator. It reports errors to the view
 * and passes results on to onSuccess or onFailed. Each callback returns at once, doing nothing,
 * when the view is null or finished.
 */
package com.talralor.library.base;

import com.talralor.library.R;
import com.talralor.library.api.ApiException;
import com.talralor.library.utils.UIUtils;

import io.reactivex.observers.DisposableObserver;

/**
 * Des: Rxjava 和 Retrofit 结合 网络请求基类订阅者
 */
public abstract class RxObserver<T> extends DisposableObserver<T> {

    private BaseView mView;
    private String mMsg;
    private boolean isShowDialog;

    public RxObserver(BaseView view) {
        this(view, UIUtils.getString(R.string.api_loading), true);
    }

    public RxObserver(BaseView view, boolean isShowDialog) {
        this(view, UIUtils.getString(R.string.api_loading), isShowDialog);
    }

    public RxObserver(BaseView view, String msg, boolean isShowDialog) {
        mView = view;
        mMsg = msg;
        this.isShowDialog = isShowDialog;

        //取消请求订阅
        if (mView.getPresenter() != null) {
            mView.getPresenter().addSubscribe(this);
        }
    }

    @Override
    public void onStart() {
        if (isNullView()) return;
        if (isShowDialog) {
            mView.showLoading(mMsg);
        }
    }

    @Override
    public void onNext(T t) {
        if (isNullView()) return;
        if (isShowDialog) {
            mView.hideLoading();
        }

        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (isNullView()) return;

        if (isShowDialog) {
            mView.hideLoading();
        }
        String msg = e.getMessage();

        if (e instanceof ApiException) {
            // An ApiException with code 10001 makes the observer call tokenInvalid, before the
            // error is shown and before onFailed runs.
            if (((ApiException) e).code == 10001) {
                mView.tokenInvalid();
            }
        }

        // The error message reaches the view only when the loading indicator is enabled; onFailed
        // runs either way.
        if (isShowDialog) {
            mView.showError(msg);
        }

        onFailed(e);
    }

    /**
     * error 服务器成功返回产生的异常回调
     */
    public void onFailed(Throwable e) {
    }

    /**
     * mView 已被释放了
     *
     * @return true 则 mView 已被释放
     */
    public boolean isNullView() {
        return mView == null || mView.isFinished();
    }

    @Override
    public void onComplete() {
        if (isNullView()) return;
        if (isShowDialog) {
            mView.hideLoading();
        }
    }

    /**
     * 请求成功回调
     */
    public abstract void onSuccess(T data);

}
