/*
 * Sets a brightness override on the given activity's window; it lasts while that window shows and
 * leaves the system brightness setting unchanged.
 */
package com.megvii.lv5;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of the detection screens.
 */
public class BrightnessHelper {

    /** Turns the screen to full brightness again, as detection needs, e.g. after a dialog. */
    public static void setFullBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(params);
    }
}
