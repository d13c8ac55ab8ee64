/*
 * Timer task that marks a pending upload as failed.
 */
package com.megvii.lv5;

import java.util.TimerTask;

/**
 * Fires when a passing detection's upload has not answered in time: the upload counts as failed.
 */
public class UploadTimeoutTask extends TimerTask {
    public final FaceDetecterImpl detecter;

    public UploadTimeoutTask(FaceDetecterImpl detecter) {
        this.detecter = detecter;
    }

    @Override
    public void run() {
        // Locks on the detector so that this timeout cannot run onUploadFinish at the same time as
        // other code holding the same lock.
        synchronized (detecter) {
            detecter.onUploadFinish(false);
        }
    }
}
