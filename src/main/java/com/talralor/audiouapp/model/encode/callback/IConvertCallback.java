package com.talralor.audiouapp.model.encode.callback;

import java.io.File;

/**
 * Reports a conversion's lifecycle. Only onSuccess receives the output file.
 */
public interface IConvertCallback {
    /**
     * 成功转换
     *
     * @param convertedFile 转换好的文件
     */
    void onSuccess(File convertedFile);

    /**
     * 失败
     *
     * @param error 错误信息
     */
    void onFailure(Exception error);

    /**
     * 转换开始
     */
    void onStart();
}
