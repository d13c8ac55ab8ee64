/*
 * Mutable settings holder for one detection's camera, read and written directly through its public
 * fields. Both cameraId and cameraFacing default to 1, the front camera in Camera.CameraInfo
 * terms. activityRef is weak, so the holder does not keep a finished screen alive.
 */
package com.megvii.lv5;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The camera of a detection: its controller and frame listener, the screen it serves, the camera
 * asked for (a Camera.CameraInfo facing) and the preview size; facing and orientation are the
 * opened camera's.
 */
public class PreviewHolder {
    public CameraController controller;
    public CameraController.FrameListener frameListener;
    public WeakReference<Activity> activityRef;
    public int cameraId = 1;
    public int previewWidth = CameraDefaults.previewWidth;
    public int previewHeight = CameraDefaults.previewHeight;
    public int cameraFacing = 1;
    public int cameraOrientation = CameraDefaults.rotation;
}
