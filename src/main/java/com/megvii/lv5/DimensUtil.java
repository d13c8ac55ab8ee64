/*
 * Converts dp to pixels with the display density.
 */
package com.megvii.lv5;

import android.content.Context;

/**
 * dp to px; the screen size is DisplayInfo's.
 */
public class DimensUtil {

    /**
     * Rounded to the nearest pixel: 16dp at density 2.625 gives 42.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
