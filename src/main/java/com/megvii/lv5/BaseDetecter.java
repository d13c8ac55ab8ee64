/*
 * A base for detectors. It keeps the native session and the camera holder, and it copies the
 * camera's facing and orientation into the holder when the camera opens. It debounces repeated
 * quality codes before they become hints and empties both queues on release. The hint counters
 * persist between calls of checkQualityError.
 */
package com.megvii.lv5;

import android.hardware.Camera;

import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Common state of a detector: the native session, the camera holder, the frame and HD picture
 * queues, the local file info and the screen that hears the steps. The frame queue keeps at
 * most three frames; later frames are dropped while detection is behind.
 */
public abstract class BaseDetecter implements CameraController.CompletionListener {
    public LiveDetectSession session;
    public PreviewHolder previewHolder;
    public PreviewListener previewListener;
    public final LinkedBlockingQueue<FrameData> frameQueue = new LinkedBlockingQueue<>(3);
    /**
     * Unbounded, unlike the frame queue, so HD pictures are never dropped for lack of space.
     */
    public final LinkedBlockingQueue<byte[]> hdImageQueue = new LinkedBlockingQueue<>();
    public FacelivenessLocalFileInfo localFileInfo = new FacelivenessLocalFileInfo();
    /**
     * -1 until the first code has been seen.
     */
    public int lastHintCode = -1;
    public int hintRepeatCount = 0;

    public PreviewListener getPreviewListener() {
        return previewListener;
    }

    /**
     * Records the opened camera's facing and orientation for the delta.
     */
    @Override
    public void onCameraResult(int code, Camera.CameraInfo info) {
        LogUtil.info("BaseDetecter", "camera result = " + code);
        // Only result code 1 updates the holder; other codes, or a missing holder, only log.
        if (code == 1 && info != null && previewHolder != null) {
            previewHolder.cameraFacing = info.facing;
            previewHolder.cameraOrientation = info.orientation;
        }
    }

    /**
     * Counts how often the same quality code comes in a row. In hint mode the first two frames of
     * a code are swallowed (true) so a passing flicker does not reach the screen; from the third
     * on, and always without hint mode, it returns false.
     */
    public boolean checkQualityError(int qualityError, boolean hintMode) {
        // The codes A, A, A in hint mode give true, true, false, while A followed by B resets the
        // count to 1 for B.
        if (qualityError == lastHintCode) {
            hintRepeatCount++;
        } else {
            lastHintCode = qualityError;
            hintRepeatCount = 1;
        }
        return hintMode && hintRepeatCount < 3;
    }

    /**
     * The detector is released: queued frames and pictures are dropped.
     */
    public void onDetectReleased(int result) {
        LogUtil.info("BaseDetecter", "released: detectResult = " + result);
        // Queued items are dropped without being processed.
        frameQueue.clear();
        hdImageQueue.clear();
    }
}
