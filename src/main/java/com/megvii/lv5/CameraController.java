/*
 * Drives one Camera API camera on its own HandlerThread. openCamera queues the open and the
 * start-preview commands. Preview frames come back through onPreviewFrame and fan out in
 * deliverFrame: first the raw bytes, then a timestamped FrameData for capture listeners, then at
 * most one light reading. takePicture queues a capture, and onPictureTaken restarts the preview
 * and hands the JPEG bytes on. closeCamera releases the device and ends the thread.
 */
package com.megvii.lv5;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

/**
 * The detection camera on the Camera API: commands run on a camera thread through
 * CameraHandlerCallback (1 open, 2 start the preview, 3 take a picture). Preview frames go to the
 * frame listener (and, when it is also a CaptureListener, as FrameData to onCameraFrame); the
 * open result goes to it when it is a CompletionListener.
 */
public class CameraController implements Camera.PreviewCallback, Camera.PictureCallback {

    public interface FrameListener {
        void onPreviewFrame(byte[] data, Camera camera);
    }

    public interface CaptureListener {
        void onCameraFrame(FrameData frame, Camera camera);
    }

    public interface EvListener {
        void onEvCallback(double ev);
    }

    public interface HdImageListener {
        void onHdImageCaptured(byte[] image);
    }

    /**
     * code 1: opened (info of the camera); 3: no camera or the open failed (info null).
     */
    public interface CompletionListener {
        void onCameraResult(int code, Camera.CameraInfo info);
    }

    /**
     * Stays -1 until a camera is chosen, which is also what findCameraId gives when no camera
     * matches.
     */
    public int cameraId = -1;
    /** The facing asked for, Camera.CameraInfo.CAMERA_FACING_FRONT by default. */
    public int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public Camera camera;
    public SurfaceTexture surfaceTexture;
    public FrameListener frameListener;
    public HdImageListener hdImageListener;
    public EvListener evListener;
    public HandlerThread cameraThread;
    public Handler cameraHandler;

    public void openCamera(FrameListener listener, Context context, int facing) {
        this.frameListener = listener;
        this.facing = facing;
        cameraThread = new HandlerThread("lv5-camera");
        cameraThread.start();
        // The handler uses the new thread's looper, so every command runs on the camera thread,
        // one at a time.
        cameraHandler = new Handler(cameraThread.getLooper(), new CameraHandlerCallback(this));
        // Commands on one looper run in the order sent, so the open always runs before the preview
        // start.
        cameraHandler.sendEmptyMessage(1);
        cameraHandler.sendEmptyMessage(2);
    }

    public void closeCamera() {
        // The field is cleared before release, so later code reading camera sees null rather than
        // a released device.
        Camera current = camera;
        camera = null;
        if (current != null) {
            try {
                // The preview callback is removed first, so no more frames reach this object while
                // the camera is released.
                current.setPreviewCallback(null);
                current.stopPreview();
                current.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cameraThread != null) {
            // quitSafely still runs the messages that are already due, then ends the thread.
            // Clearing the field lets the next openCamera build a fresh thread.
            cameraThread.quitSafely();
            cameraThread = null;
        }
    }

    /**
     * The first camera with the asked facing, else -1.
     */
    public int findCameraId(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    public Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    public boolean isCameraAvailable(Camera camera) {
        return camera != null;
    }

    public void notifyResult(int code, Camera.CameraInfo info) {
        // Only a frame listener that also implements CompletionListener hears the open result. Any
        // other listener gets nothing.
        if (frameListener instanceof CompletionListener) {
            ((CompletionListener) frameListener).onCameraResult(code, info);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        deliverFrame(data, camera);
    }

    public void deliverFrame(byte[] data, Camera camera) {
        // Each listener field is read once into a local, so a change from another thread cannot
        // slip in between the null check and the call.
        FrameListener listener = frameListener;
        if (listener == null || data == null) {
            return;
        }
        listener.onPreviewFrame(data, camera);
        // The FrameData gets its timestamp when it is created here, after the plain frame callback
        // has returned.
        if (listener instanceof CaptureListener) {
            ((CaptureListener) listener).onCameraFrame(new FrameData(data), camera);
        }
        EvListener ev = evListener;
        if (ev != null) {
            // The field is cleared before the call, so the listener gets exactly one value, from
            // the first frame after startEvDetect. It can register itself again from inside the
            // callback.
            evListener = null;
            ev.onEvCallback(measureEv(data));
        }
    }

    /**
     * The picture restarts the preview, which takePicture stops.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // Restarting the preview before notifying the listener keeps frames flowing whatever
            // the listener does with the image.
            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HdImageListener listener = hdImageListener;
        if (listener != null) {
            listener.onHdImageCaptured(data);
        }
    }

    public void takePicture(HdImageListener listener) {
        this.hdImageListener = listener;
        // Before openCamera there is no handler. The request is then dropped, though the listener
        // stays set.
        if (cameraHandler != null) {
            cameraHandler.sendEmptyMessage(3);
        }
    }

    /**
     * The next preview frame gives the light value.
     */
    public void startEvDetect(EvListener listener) {
        this.evListener = listener;
    }

    /**
     * Steps through the supported white balance modes, one per frame index.
     */
    public void updateWhiteBalance(int frameIndex) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedWhiteBalance();
            if (modes != null && !modes.isEmpty()) {
                // The frame index cycles through the list. With 5 modes, frame 7 picks
                // modes.get(2).
                parameters.setWhiteBalance(modes.get(frameIndex % modes.size()));
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps the exposure compensation from its minimum to its maximum, one step per frame index.
     */
    public void updateExposure(int frameIndex) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            // A camera without exposure compensation reports 0 for both bounds, so nothing is set.
            if (max > min) {
                // The modulo binds before the addition. With min -3 and max 3 there are 7 steps,
                // and frame 9 sets -3 + 2 = -1.
                parameters.setExposureCompensation(min + frameIndex % (max - min + 1));
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWhiteBalanceMode(String mode) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setWhiteBalance(mode);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Light value of a frame from its mean luma: log2(mean / 255 * 100), so a mid-grey frame
     * gives about 5.6 and a black one a negative value.
     */
    public static double measureEv(byte[] nv21) {
        long sum = 0;
        // Only the Y plane, the first width*height bytes of NV21, is read. A shorter array lowers
        // the count.
        int count = Math.min(nv21.length, CameraDefaults.previewWidth * CameraDefaults.previewHeight);
        // Every 16th luma byte is sampled to keep the cost low.
        for (int i = 0; i < count; i += 16) {
            sum += nv21[i] & 0xff;
        }
        // The sum is scaled back by the stride. With count 320, 20 samples of 128 sum to 2560, and
        // 2560 * 16 / 320 = 128. An empty array gives mean 0.
        double mean = count == 0 ? 0 : sum * 16.0 / count;
        // The small offset keeps the logarithm finite for an all-black frame, which gives about
        // -19.9.
        return Math.log(mean / 255.0 * 100.0 + 1e-6) / Math.log(2);
    }
}
