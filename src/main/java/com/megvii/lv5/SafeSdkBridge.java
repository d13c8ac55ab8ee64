/*
 * Optional bridge whose class is looked up once, when INSTANCE is created, and then reused.
 */
package com.megvii.lv5;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the optional safety SDK by reflection, like SensorReflector. Without it sdkClass is
 * null, the phone counts as upright and no property is collected.
 */
public class SafeSdkBridge {
    public static final SafeSdkBridge INSTANCE = new SafeSdkBridge();

    public Class<?> sdkClass;

    public SafeSdkBridge() {
        try {
            // Catching Throwable also covers linkage errors, so an absent or broken SDK only
            // leaves sdkClass null.
            sdkClass = Class.forName("com.neutralbase.safex.SafeCtrl");
        } catch (Throwable ignored) {
            sdkClass = null;
        }
    }

    public static SafeSdkBridge getInstance() {
        return INSTANCE;
    }

    public boolean isVertical(Context context) {
        if (sdkClass == null) {
            return true;
        }
        try {
            // Any failure, whether a missing method, an exception inside the SDK or a null result
            // during unboxing, falls back to true.
            return (Boolean) sdkClass.getMethod("isVertical", Context.class).invoke(null, context);
        } catch (Throwable e) {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    public List<String> collectProperty(Context context, String name, List<String> detail) {
        if (sdkClass == null) {
            return new ArrayList<>();
        }
        try {
            // A null returned by the SDK passes through as null, while any failure gives a new
            // empty list.
            return (List<String>) sdkClass.getMethod("collectProperty", Context.class, String.class, List.class)
                    .invoke(null, context, name, detail);
        } catch (Throwable e) {
            return new ArrayList<>();
        }
    }
}
