package com.megvii.lv5;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Device helpers of the detection screens.
 */
public class d {

    /** Whether the app may record audio (needed to record the screen with sound). */
    public static boolean a(Context context) {
        return SecurityHelper.hasAudioPermission(context);
    }

    /** Turns the screen to full brightness again, as detection needs, e.g. after a dialog. */
    public static void b(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(params);
    }
}
