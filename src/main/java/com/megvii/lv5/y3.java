package com.megvii.lv5;

import android.content.Context;

/**
 * Looks up the app's liveness resources by name. The SDK's key_* strings hold these names, so a
 * screen asks for getString(R.string.key_...) and gets the id of the resource it names; 0 when the
 * app has no such resource.
 */
public class y3 {
    public static y3 instance;

    public final Context context;

    public y3(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized y3 a(Context context) {
        if (instance == null) {
            instance = new y3(context);
        }
        return instance;
    }

    public int a(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A drawable. */
    public int b(String name) {
        return a(name, "drawable");
    }

    /** A sound in raw. */
    public int c(String name) {
        return a(name, "raw");
    }

    /** A string. */
    public int d(String name) {
        return a(name, "string");
    }
}
