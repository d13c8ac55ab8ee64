/*
 * Forwards a detection's named image bytes to the session's image listener, and does nothing when
 * no listener is set.
 */
package com.megvii.lv5;

import java.util.HashMap;

/**
 * Mode 5: hands the detection's images to the session's image listener.
 */
public class ImageDataCallback {
    public final DetectSession session;

    public ImageDataCallback(DetectSession session) {
        this.session = session;
    }

    public void onImageData(HashMap<String, byte[]> imageData) {
        if (session.imageDataListener != null) {
            session.imageDataListener.onImageData(imageData);
        }
    }
}
