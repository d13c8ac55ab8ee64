/*
 * Stand-in for the liveness SDK's OpenGL camera renderer (u2). A GL renderer can't run on the JVM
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

public class u2 implements GLSurfaceView.Renderer {

    /** The screen's side of the renderer. */
    public interface c {
        void a(SurfaceTexture surfaceTexture);

        void a(int width, int height);

        void b(int previewWidth, int previewHeight);

        void a(Throwable t);
    }

    /** Set by the screen once the face is captured: the preview stops changing. */
    public static volatile boolean t;

    public final c callback;
    public final PreviewListener frameListener;
    /** Asks the view for a draw. */
    public Runnable c;
    /** A new frame is waiting to be drawn. */
    public final AtomicBoolean r = new AtomicBoolean(false);
    /** The frame to draw. */
    public byte[] s;
    public int frameWidth;
    public int frameHeight;
    public float offsetX;
    public float offsetY;
    public SurfaceTexture surfaceTexture;

    public u2(String vertexShader, String fragmentShader, c callback, PreviewListener frameListener) {
        t = false;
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
    public void a(byte[] data, int width, int height, int[] faceRect) {
        if (t || data == null) {
            return;
        }
        if (s == null || s.length < data.length) {
            s = new byte[data.length];
        }
        System.arraycopy(data, 0, s, 0, data.length);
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
            callback.a(surfaceTexture);
        } catch (Throwable e) {
            callback.a(e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        callback.a(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        r.set(false);
    }
}
