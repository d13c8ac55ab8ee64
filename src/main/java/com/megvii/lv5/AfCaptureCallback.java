/*
 * Camera2 capture callback that, when a capture finishes, sends one capture whose autofocus
 * trigger is set to cancel, sets the wrapper's captureState to 0, and restarts the repeating
 * preview on the wrapper's background handler. It works directly on Camera2WrapperImpl's public
 * fields, so it shares the session, request builder and state with that wrapper.
 */
package com.megvii.lv5;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.evvemex.lv5.sdk.camera.Camera2WrapperImpl;

public class AfCaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final Camera2WrapperImpl camera;

    public AfCaptureCallback(Camera2WrapperImpl camera) {
        this.camera = camera;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Camera2WrapperImpl camera = this.camera;
        try {
            // A null session means it is not yet configured or already gone, so nothing is sent.
            // The builder keeps the cancel trigger, so the repeating request built below carries
            // it too.
            if (camera.captureSession != null) {
                // Cancel the autofocus trigger, then resume the repeating preview request.
                camera.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                camera.captureSession.capture(camera.previewRequestBuilder.build(), camera.captureCallback, camera.backgroundHandler);
                camera.captureState = 0;
                camera.captureSession.setRepeatingRequest(camera.previewRequestBuilder.build(), null, camera.backgroundHandler);
            }
        } catch (Throwable e) {
            // Any failure, such as a closed session or a camera access error, is only printed, and
            // the preview stays as it was.
            e.printStackTrace();
        }
    }
}
