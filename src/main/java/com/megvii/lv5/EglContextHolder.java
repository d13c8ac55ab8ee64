/*
 * Holds an EGL display, a context and a context for sharing, and nests a pairing of an EGL surface
 * with its holder.
 */
package com.megvii.lv5;

import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class EglContextHolder {
    public EGLContext context;
    public EGLDisplay display;
    public EGLContext sharedContext;

    public static class EglSurfaceInfo {
        public EglContextHolder owner;
        public EGLSurface surface;
    }

    public final void release() {
        throw null;
    }
}
