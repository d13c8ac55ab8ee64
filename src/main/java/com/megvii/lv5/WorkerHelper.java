/*
 * Turns one liveness attempt into a JSON string. buildResultInfo puts the two codes, the action
 * list, frames per action, picture quality, light, flash colours, sequence index and sensor items
 * under fixed keys. buildDefaultResultInfo calls it with zeros and nulls for a packet that has no
 * attempt. A null array or list becomes an empty JSON array, not a missing key.
 */
package com.megvii.lv5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the result info that travels in the delta, as JSON text.
 */
public class WorkerHelper {

    /**
     * result is the detector's code (0 pass), resultCode the code sent to the server (0, 3002 for a
     * timeout, 3003 otherwise); the rest describes the attempt: actions, frames per action, picture
     * quality, light, the flash colours shown and the sensor data collected.
     */
    public static String buildResultInfo(int result, int resultCode, int[] actions, List<Integer> actionFrameCounts,
                                         int pictureQuality, float evLight, String[] flashColors, int sequenceIndex,
                                         List<Object> extraInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("result_code", resultCode);
            JSONArray actionArray = new JSONArray();
            if (actions != null) {
                for (int action : actions) {
                    actionArray.put(action);
                }
            }
            json.put("actions", actionArray);
            json.put("action_frames", new JSONArray(actionFrameCounts));
            json.put("picture_quality", pictureQuality);
            // JSONObject.put rejects NaN and infinite doubles with a JSONException, which would
            // end the try early and drop every later key. Such light values are sent as 0.0
            // instead, so NaN gives "ev":0.0 while 1.5f gives 1.5.
            json.put("ev", Float.isNaN(evLight) || Float.isInfinite(evLight) ? 0.0 : evLight);
            JSONArray colors = new JSONArray();
            if (flashColors != null) {
                for (String color : flashColors) {
                    colors.put(color);
                }
            }
            json.put("flash_colors", colors);
            json.put("flash_sequence", sequenceIndex);
            JSONArray extra = new JSONArray();
            if (extraInfo != null) {
                for (Object item : extraInfo) {
                    // Each sensor item is stored as its string form, so a null item becomes the
                    // text "null".
                    extra.put(String.valueOf(item));
                }
            }
            json.put("sensor", extra);
        } catch (JSONException e) {
            // On failure, the keys added so far are still returned as the JSON text.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The result info of a packet that carries no attempt (the white balance packet).
     */
    public static String buildDefaultResultInfo() {
        return buildResultInfo(0, 0, null, null, 0, 0.0F, null, 0, null);
    }
}
