/*
 * Static values shared by the whole process. init fills only the screen size; the video fields
 * keep whatever was last written to them.
 */
package com.megvii.lv5;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, and the size and rate of the last screen recording; the delta infos
 * carry both.
 */
public class DisplayInfo {
    public static int screenWidth;
    public static int screenHeight;
    public static int videoWidth;
    public static int videoHeight;
    public static int videoFps;

    /**
     * Call this before reading the screen fields. Until then they are 0.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
