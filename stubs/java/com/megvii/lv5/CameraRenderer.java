/*
 * Stand-in for the liveness SDK's OpenGL camera renderer. A GL renderer can't run on the JVM
 * (no EGL context, and Robolectric never creates the GL surface), so this one draws nothing: it
 * makes the camera SurfaceTexture once the screen's main thread is free, as the real renderer does
 * from onSurfaceCreated, hands it to the screen, and keeps the last preview frame it is given.
 */
package com.megvii.lv5;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer {

    /** The screen's side of the renderer. */
    public interface SurfaceCallback {
        void onSurfaceTextureReady(SurfaceTexture surfaceTexture);

        void onSurfaceSizeChanged(int width, int height);

        void onPreviewSizeChanged(int previewWidth, int previewHeight);

        void onRenderError(Throwable t);
    }

    /** Set by the screen once the face is captured: the preview stops changing. */
    public static volatile boolean previewFrozen;

    public final SurfaceCallback callback;
    public final PreviewListener frameListener;
    /** Asks the view for a draw. */
    public Runnable renderRequest;
    /** A new frame is waiting to be drawn. */
    public final AtomicBoolean frameAvailable = new AtomicBoolean(false);
    /** The frame to draw. */
    public byte[] frameData;
    public int frameWidth;
    public int frameHeight;
    public float offsetX;
    public float offsetY;
    public SurfaceTexture surfaceTexture;

    public CameraRenderer(String vertexShader, String fragmentShader, SurfaceCallback callback, PreviewListener frameListener) {
        previewFrozen = false;
        this.callback = callback;
        this.frameListener = frameListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSurfaceCreated(null, null);
            }
        });
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** Keeps a copy of the frame for the next draw. */
    public void setFrame(byte[] data, int width, int height, int[] faceRect) {
        if (previewFrozen || data == null) {
            return;
        }
        if (frameData == null || frameData.length < data.length) {
            frameData = new byte[data.length];
        }
        System.arraycopy(data, 0, frameData, 0, data.length);
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (surfaceTexture != null) {
            return;
        }
        try {
            surfaceTexture = new SurfaceTexture(0);
            callback.onSurfaceTextureReady(surfaceTexture);
        } catch (Throwable e) {
            callback.onRenderError(e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        callback.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        frameAvailable.set(false);
    }
}
