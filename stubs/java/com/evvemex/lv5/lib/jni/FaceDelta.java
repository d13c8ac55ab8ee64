package com.evvemex.lv5.lib.jni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native packaging of the liveness library (outside code that can't be had):
 * plain Java with a plain encoding. encodeDelta and decodeParameter pass the bytes through
 * unchanged (the liveness server's replacement reads them as they are); they decode nothing
 * hidden, so the SDK's hidden constants stay unread. getDeltaWithoutVideo packs a failure report
 * as JSON. checkWhite and checkExposure test a frame's mean chroma and luma against a range.
 */
public class FaceDelta {

    public static byte[] encodeDelta(byte[] data) {
        return data == null ? new byte[0] : data.clone();
    }

    public static byte[] decodeParameter(boolean useApiKey, String key, byte[] data) {
        return data == null ? new byte[0] : data.clone();
    }

    /**
     * The report of a detection that ended before its video: the events and the upload info.
     */
    public static byte[] getDeltaWithoutVideo(String events, String deltaInfo, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("format", FaceLiveDetector.DELTA_FORMAT);
            json.put("passed", false);
            json.put("events", parseArray(events));
            json.put("info", parseObject(deltaInfo));
            json.put("extra", extra == null ? "" : extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Mean of the chroma bytes (V and U) within min..max.
     */
    public static boolean checkWhite(byte[] nv21, int width, int height, int min, int max) {
        int frameSize = width * height;
        if (nv21 == null || nv21.length < frameSize * 3 / 2) {
            return false;
        }
        long sum = 0;
        int count = 0;
        for (int i = frameSize; i < frameSize * 3 / 2; i += 8) {
            sum += nv21[i] & 0xff;
            count++;
        }
        double mean = count == 0 ? 0 : (double) sum / count;
        return mean >= min && mean <= max;
    }

    /**
     * Mean luma within min..max.
     */
    public static boolean checkExposure(byte[] nv21, int width, int height, int min, int max) {
        int frameSize = width * height;
        if (nv21 == null || nv21.length < frameSize) {
            return false;
        }
        long sum = 0;
        int count = 0;
        for (int i = 0; i < frameSize; i += 16) {
            sum += nv21[i] & 0xff;
            count++;
        }
        double mean = count == 0 ? 0 : (double) sum / count;
        return mean >= min && mean <= max;
    }

    public static Object parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static Object parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return text == null ? "" : text;
        }
    }
}
