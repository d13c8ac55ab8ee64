/*
 * Thin static wrappers over android.util.Log; log is an alias of debug.
 */
package com.megvii.lv5;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under its tag.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into the text null instead of handing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
