/*
 * Reads the platform's per-device id. It never returns null.
 */
package com.megvii.lv5;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id: ANDROID_ID, or "" when the platform gives none.
 */
public class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
