/*
 * Static preview and capture sizes and a rotation of 90, all open to change by any caller. The
 * factory builds a new Camera2WrapperImpl on each call and caches nothing.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.camera.Camera2WrapperImpl;

public class CameraDefaults {
    public static int previewWidth = 640;
    public static int previewHeight = 480;
    public static int captureWidth = 1280;
    public static int captureHeight = 720;
    public static int rotation = 90;


    public static CameraController createCamera() {
        return new Camera2WrapperImpl();
    }
}
