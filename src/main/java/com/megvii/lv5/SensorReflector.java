/*
 * Reaches a sensor-collection class through reflection, so the class is needed only at run time
 * and its absence is tolerated. The constructor looks up the class and its methods once. Each
 * wrapper then invokes its method only if the lookup found it, passing the stored context, and
 * swallows every failure.
 */
package com.megvii.lv5;

import android.content.Context;

import java.lang.reflect.Method;

public class SensorReflector {
    public Context context;
    public Object target;
    public Method initMethod;
    public Method startMethod;
    public Method stopMethod;
    public Method getDataMethod;
    public Method clearMethod;
    public Method setFaceRectMethod;
    public Method setStepMethod;

    public SensorReflector(Context context) {
        // If the class is missing, Class.forName throws and every Method field stays null, so each
        // wrapper does nothing. A later lookup failing leaves the earlier ones set, so some
        // wrappers can work while others are no-ops.
        try {
            this.context = context;
            Class clazz = Class.forName("com.neutralbase.safex.SensorCtrl");
            // The Class object itself is stored as the receiver; Method.invoke ignores the
            // receiver when the method is static.
            this.target = clazz;
            this.initMethod = clazz.getMethod("init", new Class[]{Context.class, Boolean.TYPE, Boolean.TYPE, Integer.TYPE});
            this.startMethod = clazz.getMethod("startCollecting", new Class[]{Context.class});
            this.stopMethod = clazz.getMethod("stopCollecting", new Class[]{Context.class});
            this.getDataMethod = clazz.getMethod("getCollectedData", new Class[]{Context.class});
            this.clearMethod = clazz.getMethod("clearCollectedData", new Class[]{Context.class});
            this.setFaceRectMethod = clazz.getMethod("setFaceRect", new Class[]{Context.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
            this.setStepMethod = clazz.getMethod("setCurStep", new Class[]{Context.class, Integer.TYPE});
        } catch (Throwable ignored) {
        }

    }

    /**
     * The primitives are boxed because Method.invoke takes an Object array. They follow the
     * context in the order of the looked-up signature.
     */
    public void init(boolean collectAll, boolean verbose, int sampleRate) {
        try {
            if(this.initMethod != null) {
                this.initMethod.invoke(this.target, new Object[]{this.context, Boolean.valueOf(collectAll), Boolean.valueOf(verbose), Integer.valueOf(sampleRate)});
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * An exception thrown inside the invoked method arrives as InvocationTargetException and is
     * dropped like any other failure.
     */
    public void startCollecting() {
        try {
            if(this.startMethod != null) {
                this.startMethod.invoke(this.target, new Object[]{this.context});
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Same null check and silent failure as startCollecting.
     */
    public void stopCollecting() {
        try {
            if(this.stopMethod != null) {
                this.stopMethod.invoke(this.target, new Object[]{this.context});
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Same pattern; if clearCollectedData was not found, nothing is cleared.
     */
    public void clearData() {
        try {
            if(this.clearMethod != null) {
                this.clearMethod.invoke(this.target, new Object[]{this.context});
            }
        } catch (Throwable ignored) {
        }

    }
}
