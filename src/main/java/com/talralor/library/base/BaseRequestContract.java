package com.talralor.library.base;

/**
 * Des: 网络请求登协议
 */
public interface BaseRequestContract<T> {

    /**
     * 返回数据
     */
    void onRequestSuccessData(T data);
}
