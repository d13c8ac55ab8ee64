package com.megvii.lv5;

import android.media.MediaRecorder;

import com.evvemex.lv5.sdk.screen.service.MediaProjectionService;

public class RecorderErrorHandler implements MediaRecorder.OnErrorListener {
    public final MediaProjectionService service;

    public RecorderErrorHandler(MediaProjectionService service) {
        this.service = service;
    }

    /**
     * With no listener set, the recorder error is ignored. Any listener that is not an
     * ScreenRecordCallback makes the cast throw.
     */
    public void onError(MediaRecorder recorder, int what, int extra) {
        RecorderErrorListener errorListener = this.service.listener;
        if (errorListener != null) {
            // Only the listener's type is checked; no further action is taken on the error.
            RecorderErrorListener callback = (ScreenRecordCallback) errorListener;
        }

    }
}
