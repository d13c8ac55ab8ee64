/*
 * Turns on uniform auto-sizing, which needs API 26 or later.
 */
package com.megvii.lv5;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Lets a tip take up to maxLines lines, shrinking its text down to minSp so that it fits.
 */
public class TextSizeFitter {
    public static void fit(TextView textView, int maxLines, int minSp) {
        textView.setMaxLines(maxLines);
        // The current size in sp is the upper bound: 48 px at scaledDensity 3 is 16 sp, so with
        // minSp 12 the range is 12 to 16 in steps of 1. The +1 keeps the maximum above the
        // minimum, which the call requires.
        int maxSp = Math.max(minSp + 1, (int) (textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity));
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
