/*
 * Receives the images as one map of names to raw bytes.
 */
package com.megvii.lv5.sdk.listener;

import java.util.HashMap;

/**
 * Receives the detection's images (mode 5).
 */
public interface MegLiveImageDataListener {
    void onImageData(HashMap<String, byte[]> imageData);
}
