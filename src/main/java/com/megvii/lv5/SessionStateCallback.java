/*
 * Camera2 session callback that, once the session is configured and the wrapper reports its device
 * ready, switches the preview request to continuous-video autofocus. It then stores the session on
 * the wrapper and starts the repeating preview on the background handler. A failed configuration
 * does nothing.
 */
package com.megvii.lv5;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.evvemex.lv5.sdk.camera.Camera2WrapperImpl;

public class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final Camera2WrapperImpl camera;

    public SessionStateCallback(Camera2WrapperImpl camera) {
        this.camera = camera;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // When the device is not ready, the session is neither stored nor started.
        if(this.camera.isCameraReady(this.camera.cameraDevice)) {
            try {
                // Continuous-video autofocus for the preview.
                this.camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                // Stored before the repeat starts, so AfCaptureCallback's null check on
                // captureSession can find it. If setRepeatingRequest then throws, the session
                // stays stored.
                this.camera.captureSession = session;
                session.setRepeatingRequest(this.camera.previewRequestBuilder.build(), null, this.camera.backgroundHandler);
            } catch (Throwable ignored) {

            }
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
    }
}
