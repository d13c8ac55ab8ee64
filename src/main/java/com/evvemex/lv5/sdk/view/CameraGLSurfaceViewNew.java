/*
 * A thin GLSurfaceView whose public renderer, surface callback and preview listener fields are
 * wired by other code after construction. renderCallback calls requestRender, which GLSurfaceView
 * accepts from any thread, so frame producers off the GL thread can schedule a redraw.
 */
package com.evvemex.lv5.sdk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.megvii.lv5.CameraRenderer;
import com.megvii.lv5.PreviewListener;

/**
 * The camera preview: a GL surface whose renderer (CameraRenderer) makes the camera's SurfaceTexture, hands it
 * to surfaceCallback and draws the frames, shifted by the camera offset.
 */
public class CameraGLSurfaceViewNew extends GLSurfaceView {
    public CameraRenderer renderer;
    public CameraRenderer.SurfaceCallback surfaceCallback;
    public PreviewListener previewCallback;
    /** Lets the renderer ask for a frame to be drawn. */
    public final Runnable renderCallback = new Runnable() {
        @Override
        public void run() {
            requestRender();
        }
    };

    public CameraGLSurfaceViewNew(Context context) {
        super(context);
    }

    public CameraGLSurfaceViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Offset of the drawn preview, as a share of the view (0 = centred). */
    public void setCameraOffset(float x, float y) {
        // While renderer is still null the offset is dropped, not stored, so offsets set before
        // wiring are lost.
        if (renderer != null) {
            renderer.setOffset(x, y);
        }
    }
}
