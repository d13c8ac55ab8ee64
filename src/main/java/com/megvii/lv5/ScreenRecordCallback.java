/*
 * Error listener of a screen recording, tied to its detector by a reference fixed at construction.
 */
package com.megvii.lv5;

/**
 * The screen recording's listener on MediaProjectionService: the detector that started it.
 */
public class ScreenRecordCallback extends RecorderErrorListener {
    public final FaceDetecterImpl detecter;

    public ScreenRecordCallback(FaceDetecterImpl detecter) {
        this.detecter = detecter;
    }
}
