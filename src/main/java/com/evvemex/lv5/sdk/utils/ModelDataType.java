/*
 * Ordinals follow declared order: RECT 0, LMK 1, ACTION 2.
 */
package com.evvemex.lv5.sdk.utils;

/**
 * Three model data kinds; any switch over this must cover each one.
 */
public enum ModelDataType {
    RECT,
    LMK,
    ACTION
}
