package com.megvii.lv5;

/**
 * Empty base type; MediaProjectionService listeners are cast to ScreenRecordCallback.
 */
public abstract class RecorderErrorListener {
}
