/*
 * Callback that reports whether a load finished, passing the exception when it fails.
 */
package com.talralor.audiouapp.model.encode.callback;

public interface ILoadCallback {
    /**
     * 加载成功
     */
    void onSuccess();

    /**
     * 加载失败
     */
    void onFailure(Exception error);
}
