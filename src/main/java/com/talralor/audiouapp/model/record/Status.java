package com.talralor.audiouapp.model.record;

/**
 * Recorder states.
 */
public enum Status {
    //未开始
    STATUS_NO_READY,
    //预备
    STATUS_READY,
    //录音
    STATUS_START,
    //暂停
    STATUS_PAUSE,
    //停止
    STATUS_STOP,
    //取消
    STATUS_CANCEL
}
