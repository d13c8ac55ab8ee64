/*
 * Besides the pre-detect and detection results, it receives the liveness output either as one file
 * path or as a MegliveLocalFileInfo of local paths.
 */
package com.megvii.lv5.sdk.manager;

import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;

/**
 * The app's listener for one detection: the pre-detect result (config loaded or rejected), then
 * the detection result.
 */
public interface MegLiveDetectListener {
    void onDetectFinish(int errorCode, String errorMessage, String token);

    void onPreDetectFinish(int errorCode, String errorMessage);

    void onLivenessFileCallback(String filePath);

    void onLivenessLocalFileCallBack(MegliveLocalFileInfo fileInfo);
}
