/*
 * Lists why a face liveness detection can stop early: missing screen or audio recording support,
 * backgrounding, user cancel, failed screen-record authorization or denied audio permission.
 */
package com.evvemex.lv5.sdk.manager.bean;

public enum FaceLivenessStopDetectType {
    /**
     * 当前设备不支持录屏录音
     */
    DEVICE_NOT_SUPPORT,
    /**
     * app切后台
     */
    TYPE_GO_TO_BACKGROUND,
    /**
     * 用户手动点关闭,返回
     */
    TYPE_USER_CANCEL,
    /**
     * 录屏授权失败
     */
    TYPE_SCREEN_RECORD_AUTHORIZATION_FAIL,
    /**
     * 设备不支持录屏
     */
    TYPE_NOT_SUPPORT_SCREEN_RECORD,
    /**
     * 录屏录音权限服被拒绝
     */
    TYPE_NO_AUDIO_RECORD_PERMISSION
}
