/*
 * Callbacks from the detector and engine to the detection screen. Only the two action callbacks
 * have empty defaults, so an implementer must supply the other seven, including onDetectFinish,
 * which carries the code, message, saved files, delta and best image.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;

import java.util.HashMap;

/**
 * The detection screen as the detector and the engine see it: preview frames, quality hints,
 * steps, progress, flash colours and actions while detecting, then the images and the outcome.
 */
public interface PreviewListener {
    void onPreviewFrame(byte[] data, int width, int height);

    void onQualityError(int qualityError);

    void onProgress(float progress);

    void onFlashColor(String color);

    void onStepChanged(int step);

    void onImageData(HashMap<String, byte[]> images);

    void onDetectFinish(int code, String message, FacelivenessLocalFileInfo fileInfo, byte[] delta, byte[] imageBest);

    default void onActionChanged(int actionIndex, int action) {
    }

    default void onActionFailed(int failCode, int actionIndex) {
    }
}
