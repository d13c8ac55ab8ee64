/*
 * Builds a flat JSON object of brand, model, OS release, screen pixels and resource path, and
 * returns it as text.
 */
package com.megvii.lv5;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts the engine sends with its config request: model, system, screen, and the
 * caller's media resource folder (null for the built-in resources).
 */
public class DeviceInfoCollector {

    public static String collect(Context context, String mediaResourcePath) {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", "android " + Build.VERSION.RELEASE);
            info.put("screen_width", metrics.widthPixels);
            info.put("screen_height", metrics.heightPixels);
            // A null path is sent as an empty string, so the key is always present.
            info.put("resource_path", mediaResourcePath == null ? "" : mediaResourcePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
