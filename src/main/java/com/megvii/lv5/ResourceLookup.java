/*
 * Process-wide lookup that turns resource names into ids of the host app's package. It keeps the
 * application context of the first caller, and later contexts are ignored.
 */
package com.megvii.lv5;

import android.content.Context;

/**
 * Looks up the app's liveness resources by name. The SDK's key_* strings hold these names, so a
 * screen asks for getString(R.string.key_...) and gets the id of the resource it names; 0 when the
 * app has no such resource.
 */
public class ResourceLookup {
    public static ResourceLookup instance;

    public final Context context;

    public ResourceLookup(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ResourceLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLookup(context);
        }
        return instance;
    }

    public int getId(String name, String type) {
        // getIdentifier searches the app's own package and returns 0 for an unknown name or type,
        // so callers must check the id before using it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A drawable. */
    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    /** A sound in raw. */
    public int getRawId(String name) {
        return getId(name, "raw");
    }

    /** A string. */
    public int getStringId(String name) {
        return getId(name, "string");
    }
}
