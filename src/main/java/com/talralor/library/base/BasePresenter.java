package com.talralor.library.base;

/**
 * P层抽象
 */
public interface BasePresenter<T extends BaseView> {

    /**
     *依附presenter
     */
    void attachView(T view);

    /**
     * 解除绑定
     */
    void detachView();

    /**
     * 页面pause
     */
    void pause();

    /**
     * 页面resume
     */
    void resume();
}
