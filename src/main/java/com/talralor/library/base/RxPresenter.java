package com.talralor.library.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter 基类: holds the view and the subscriptions made for it. detachView disposes them and
 * drops the view, so async work must null-check mView.
 */
public class RxPresenter<V extends BaseView> implements BasePresenter<V> {

    protected V mView;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mCompositeDisposable.dispose();
        mView = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * 添加订阅, disposed in detachView
     */
    public void addSubscribe(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }
}
