package com.talralor.audiouapp.model.service;

/**
 * @describe 用户行为统计
 */

public class UMEventUtil {

    // 录音的音频文件夹
    public static final String EVENT_RECORD_BT = "EVENT_RECORD_BT";
    // 去噪保存确定按钮
    public static final String EVENT_AI_SAVE_BT = "EVENT_AI_SAVE_BT";
    // AI去噪取消按钮
    public static final String EVENT_AI_CANCEL_BT = "EVENT_AI_CANCEL_BT";
    // AI去噪闪辅转换
    public static final String EVENT_AI_CF = "EVENT_AI_CF";
    // 全频引用去噪转换
    public static final String EVENT_FS_CF = "EVENT_FS_CF";
    // 录音存为按钮的直接保存
    public static final String EVENT_BLANK_SAVE_BT = "EVENT_BLANK_SAVE_BT";
    // 人声提取存为按钮的直接保存
    public static final String EVENT_VOICEONLY_CF = "EVENT_VOICEONLY_CF";
    // 全频引用存为按钮的直接保存
    public static final String EVENT_FS_SAVE_BT = "EVENT_FS_SAVE_BT";
    // 音频导入文件夹
    public static final String EVENT_INPUT_BT = "EVENT_INPUT_BT";
    // APP启动页面的启动量
    public static final String EVENT_APP_START = "EVENT_APP_START";
}
