package com.evvemex.lv5.sdk.utils;

/**
 * Three model data kinds; any switch over this must cover each one.
 */
public enum FileUtils$MODEL_DATA_TYPE {
    RECT,
    LMK,
    ACTION
}
