package com.evvemex.lv5.sdk.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.megvii.lv5.AppUtils;
import com.megvii.lv5.CameraController;
import com.megvii.lv5.CameraDefaults;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Stand-in for the camera device (a device is not rebuilt): instead of a camera it replays NV21
 * frames from the file named by the system property "lv5.camera.frames" (frames of
 * CameraDefaults.previewWidth x previewHeight, width * height * 3 / 2 bytes each, back to back,
 * replayed in a loop) at "lv5.camera.fps" frames a second (default 15). Without a file it sends
 * mid-grey frames, a camera that sees nothing. A picture is the current frame as JPEG (the frame
 * itself where JPEG is not at hand). The camera2 fields are those the SDK's capture callbacks use.
 */
public class Camera2WrapperImpl extends CameraController {
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder previewRequestBuilder;
    public CameraCaptureSession.CaptureCallback captureCallback;
    public Handler backgroundHandler;
    public int captureState = 0;

    public volatile boolean running;
    public volatile byte[] currentFrame;
    public Thread frameThread;

    public boolean isCameraReady(CameraDevice device) {
        return device != null && device == cameraDevice;
    }

    @Override
    public void openCamera(FrameListener listener, Context context, int facing) {
        this.frameListener = listener;
        this.facing = facing;
        closeCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = CameraDefaults.rotation;
        cameraId = 0;
        notifyResult(1, info);
        running = true;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                replay();
            }
        }, "lv5-frame-source");
        frameThread.start();
    }

    public void replay() {
        int width = CameraDefaults.previewWidth;
        int height = CameraDefaults.previewHeight;
        int frameSize = width * height * 3 / 2;
        long interval = 1000L / Math.max(1, Integer.getInteger("lv5.camera.fps", 15));
        String path = System.getProperty("lv5.camera.frames");
        byte[] frames = null;
        if (path != null && !path.isEmpty()) {
            frames = AppUtils.readFile(new File(path));
        }
        int count = frames == null ? 0 : frames.length / frameSize;
        int index = 0;
        while (running) {
            byte[] frame = new byte[frameSize];
            if (count > 0) {
                System.arraycopy(frames, (index % count) * frameSize, frame, 0, frameSize);
                index++;
            } else {
                java.util.Arrays.fill(frame, (byte) 128);
            }
            currentFrame = frame;
            deliverFrame(frame, null);
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void closeCamera() {
        running = false;
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    @Override
    public void takePicture(final HdImageListener listener) {
        this.hdImageListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = currentFrame;
                if (frame == null || listener == null) {
                    return;
                }
                byte[] picture = null;
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int width = CameraDefaults.previewWidth;
                    int height = CameraDefaults.previewHeight;
                    new YuvImage(frame, ImageFormat.NV21, width, height, null)
                            .compressToJpeg(new Rect(0, 0, width, height), 90, output);
                    picture = output.toByteArray();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                listener.onHdImageCaptured(picture == null || picture.length == 0 ? frame : picture);
            }
        }, "lv5-picture").start();
    }

    @Override
    public void updateWhiteBalance(int frameIndex) {
    }

    @Override
    public void updateExposure(int frameIndex) {
    }

    @Override
    public void setWhiteBalanceMode(String mode) {
    }
}
