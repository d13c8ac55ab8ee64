/*
 * Static helpers around one private preferences file and a JSON reader for config results. put and
 * get pick the SharedPreferences method from the runtime type of the value or default, so a key
 * must be read with a default of the type it was written with. Every put or get refreshes
 * appContext, which is what lets remove work without a Context. toLivenessFileResult is separate
 * from the preferences and only maps JSON fields onto a LivenessFileResult.
 */
package com.megvii.lv5;

import android.content.Context;
import android.content.SharedPreferences;

import com.megvii.lv5.sdk.result.LivenessFileResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's preferences. Values are stored and read back by the type of the value or default
 * given (String, Boolean, Integer, Long, Float). The first call with a Context keeps the
 * application context for remove(String).
 */
public class PrefsHelper {
    public static final String NAME = "face_liveness_sdk";
    public static Context appContext;

    public static SharedPreferences prefs(Context context) {
        // Each call overwrites appContext with the application context, so the latest caller's
        // application wins; it is the same one within a process.
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double or String, is stored as its toString text, so it
            // comes back as a String; a null value clears the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to memory at once and to disk in the background, so a get right after sees
        // the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // The default's type decides the reader. get(ctx, "n", 0) returns an Integer; if "n" was
        // stored as a String, SharedPreferences throws ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default reads a string; with null the result is null when the key is
        // absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * Does nothing before any call has given a Context.
     */
    public static void remove(String key) {
        if (appContext != null) {
            appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }

    /**
     * Reads the JSON of LivenessCore.getConfigJson into a LivenessFileResult.
     */
    public static LivenessFileResult toLivenessFileResult(String json) {
        LivenessFileResult result = new LivenessFileResult();
        try {
            JSONObject object = new JSONObject(json);
            // optInt and optString give 0 and "" for missing fields rather than failing.
            result.code = object.optInt("code");
            result.livenessType = object.optString("livenessType");
            JSONArray files = object.optJSONArray("files");
            // A missing or non-array "files" gives a result with no files.
            for (int i = 0; files != null && i < files.length(); i++) {
                // getJSONObject throws when an entry is not an object; files added before it stay
                // in the result, and code becomes 3000.
                JSONObject item = files.getJSONObject(i);
                LivenessFileResult.LivenessFile file = new LivenessFileResult.LivenessFile();
                file.path = item.optString("path");
                file.fileType = item.optString("fileType");
                file.actionType = item.optString("actionType");
                file.screenRecord = item.optBoolean("screenRecord");
                result.files.add(file);
            }
        } catch (JSONException e) {
            result.code = 3000;
        }
        return result;
    }
}
