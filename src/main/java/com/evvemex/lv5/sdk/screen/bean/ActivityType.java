package com.evvemex.lv5.sdk.screen.bean;

/**
 * Three liveness modes; any switch over this must handle each constant.
 */
public enum  ActivityType {
    ACTIVITY_ACTION, // 动作式
    ACTIVITY_FLASH, // 闪光式
    ACTIVITY_FLEXIBLE ///< 灵活版
}
