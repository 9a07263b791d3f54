package com.talralor.library.base;

/**
 * View基层抽象
 */
public interface BaseView {

    /**
     * 绑定P层
     */
    RxPresenter getPresenter();

    /**
     * 绑定Activity
     */
    BaseActivity getBaseActivity();

    /**
     * 显示加载进度
     */
    void showLoading(String msg);

    /**
     * 隐藏加载进度
     */
    void hideLoading();

    /**
     * 是否可用
     */
    boolean isFinished();

    /**
     * 显示错误
     */
    void showError(String msg);

    /**
     * 显示网络问题
     */
    void showNoNet();

    /**
     * token无效处理
     */
    void tokenInvalid();
}
