/*
 * onDetectFinish hands over the bizToken, the raw delta bytes and the images as a map of names to
 * bytes, all in one call.
 */
package com.megvii.lv5.sdk.manager;

import java.util.HashMap;

/**
 * The host app's listener for a private detection: the pre-detect result, then the detection
 * result with the delta to verify and the images.
 */
public interface MegLiveDetectPrivateListener {
    void onPreDetectFinish(int errorCode, String errorMessage);

    void onDetectFinish(int errorCode, String errorMessage, String bizToken, byte[] delta, HashMap<String, byte[]> images);
}
