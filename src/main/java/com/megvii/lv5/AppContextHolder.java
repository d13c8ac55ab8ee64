/*
 * One process-wide slot, ActivityRef.instance, whose context field other code sets and reads
 * directly.
 */
package com.megvii.lv5;

import android.content.Context;

/**
 * Holds the detection screen while it is shown; CoordinateManager prefers its resources.
 */
public class AppContextHolder {

    public static class ActivityRef {
        public static final ActivityRef instance = new ActivityRef();

        public Context context;
    }
}
