package com.megvii.lv5;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px, and the screen size in px that init reads.
 */
public class DimensUtil {
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Rounded to the nearest pixel: 16dp at density 2.625 gives 42.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
