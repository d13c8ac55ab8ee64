/*
 * Names fold postures of a foldable phone, from folded to fully open.
 */
package com.evvemex.lv5.sdk.utils;

/**
 * Normal：收起状态
 * HALF_EXPAND：半展开姿态
 * FULL_EXPAND：完全展开姿态
 */
public enum PhoneFoldState {
    Normal,
    HALF_EXPAND,
    FULL_EXPAND
}
