package com.megvii.lv5;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

public class CameraHandlerCallback implements Handler.Callback {

    public final CameraController owner;

    public CameraHandlerCallback(CameraController controller) {
        this.owner = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                int cameraId = this.owner.findCameraId(null);
                this.owner.cameraId = cameraId;
                // findCameraId returns -1 when no camera matches; result code 3 reports failure,
                // and 1 reports success together with the camera info.
                if (-1 == this.owner.cameraId) {
                    this.owner.notifyResult(3, null);
                } else {
                    try {
                        this.owner.camera = Camera.open(this.owner.cameraId);
                        this.owner.notifyResult(1, this.owner.getCameraInfo());
                    } catch (Exception e) {
                        this.owner.notifyResult(3, null);
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: {

                if (this.owner.isCameraAvailable(this.owner.camera)) {
                    try {
                        this.owner.camera.setPreviewTexture(this.owner.surfaceTexture);
                        this.owner.camera.startPreview();
                        Camera.Size previewSize = this.owner.camera.getParameters().getPreviewSize();
                        // NV21 frame: width * height * 3 / 2 bytes
                        int imageLength = previewSize.height * previewSize.width * 3 / 2;
                        // Each buffer holds one preview frame, so a 640x480 preview gives
                        // 640*480*3/2 = 460800 bytes per buffer.
                        this.owner.camera.addCallbackBuffer(new byte[imageLength]);
                        this.owner.camera.addCallbackBuffer(new byte[imageLength]);
                        this.owner.camera.addCallbackBuffer(new byte[imageLength]);
                        if (null != this.owner.camera) {
                            this.owner.camera.setPreviewCallback(this.owner);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: {
                if (this.owner.isCameraAvailable(this.owner.camera)) {
                    this.owner.camera.takePicture(null, null, this.owner);
                }
                break;
            }
            // Does the same as case 3; being the last case, it needs no break.
            case 4: {
                if (this.owner.isCameraAvailable(this.owner.camera)) {
                    this.owner.camera.takePicture(null, null, this.owner);
                }
            }
        }
        // Returning false lets the Handler also pass the message to its own handleMessage.
        return false;
    }
}
