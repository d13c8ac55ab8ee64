package com.megvii.lv5;

/**
 * Empty base type; MediaProjectionService listeners are cast to ScreenRecordManager.ErrorCallback.
 */
public abstract class RecorderErrorListener {
}
