/*
 * Builds event JSON objects. Each buildEvent overload prepares its own extra properties, then
 * calls build, which adds the shared fields and numbers the event. Static fields set the project
 * and the index and remember the last name.
 */
package com.megvii.lv5;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builds the tracking events of a detection. Every event is a JSON object with event_id, type
 * "track", project, time, event and properties (liveness, biz_token, try_times, a running index
 * and the extras of each form). project is set by the caller before each build; lastEvent keeps
 * the last name built. With disabled set, the quality events built inline are skipped.
 */
public class EventTracker {

    public static final class Holder {
        public static final EventTracker instance = new EventTracker();
    }

    public static String project = "liveness-sdk";
    /**
     * Shared by every build. build pre-increments it, so the first event after a reset is 1.
     */
    public static volatile int eventIndex = 0;
    public static String lastEvent = "";
    public static boolean disabled = false;
    /** Set when a detection fails because the app went to the background. */
    public static boolean wentBackground = false;
    /** Reasons of an ev failure, by index: 1 is a negative ev value. */
    public static final String[] evFailReasons = {"unknown", "ev_negative"};

    /**
     * Action codes 1-4 are blink, open mouth, shake and nod: actionEvent("pass", 1) is
     * "pass_blink". Other codes give the prefix alone.
     */
    public static String actionEvent(String prefix, int action) {
        switch (action) {
            case 1:
                return prefix + "_blink";
            case 2:
                return prefix + "_open_mouth";
            case 3:
                return prefix + "_shake";
            case 4:
                return prefix + "_nod";
            default:
                return prefix;
        }
    }

    /**
     * Has no extra properties, so build starts from an empty object.
     */
    public JSONObject buildEvent(String event, String bizToken, int livenessType) {
        return build(event, bizToken, livenessType, null);
    }

    public JSONObject buildEvent(String event, String bizToken, int livenessType, String qualityParam) {
        JSONObject extra = new JSONObject();
        try {
            // A null or empty quality text becomes an empty object, so the key is always present
            // when parsing succeeds.
            extra.put("image_quality_param", qualityParam == null || qualityParam.isEmpty() ? new JSONObject() : new JSONObject(qualityParam));
        } catch (JSONException e) {
            // an unreadable quality text is sent without it
        }
        return build(event, bizToken, livenessType, extra);
    }

    public JSONObject buildEvent(String event, String bizToken, int livenessType, int qualityError, String failId, String qualityInfo) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("quality_error", qualityError);
            extra.put("fail_id", failId);
            extra.put("quality_info", qualityInfo == null ? "" : qualityInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build(event, bizToken, livenessType, extra);
    }

    public JSONObject buildEvent(String event, String bizToken, int livenessType, int qualityError, String failId, String qualityInfo, boolean detail) {
        // A null from build makes the lookup below throw, which is caught, so null is passed on.
        JSONObject result = buildEvent(event, bizToken, livenessType, qualityError, failId, qualityInfo);
        try {
            // Adds a flag to the properties object already inside the event.
            result.getJSONObject("properties").put("mirror_detail", detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Action failure: the event name is built from the action, e.g. "fail_nod".
     */
    public JSONObject buildEvent(String prefix, int action, String bizToken, int failCode, int detectResult) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("fail_code", failCode);
            extra.put("detect_result", detectResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The liveness type is fixed at 2 for action failures.
        return build(actionEvent(prefix, action), bizToken, 2, extra);
    }

    public JSONObject build(String event, String bizToken, int livenessType, JSONObject extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", UUID.randomUUID().toString());
            json.put("type", "track");
            json.put("project", project);
            json.put("time", System.currentTimeMillis());
            json.put("event", event);
            // The caller's extra object becomes the properties object itself. It is filled in
            // place, and its liveness, biz_token, try_times and index keys are overwritten.
            JSONObject properties = extra == null ? new JSONObject() : extra;
            properties.put("liveness", livenessType);
            properties.put("biz_token", bizToken);
            // try_times is always 0 here.
            properties.put("try_times", 0);
            properties.put("index", ++eventIndex);
            json.put("properties", properties);
            // lastEvent is set only when the build succeeds.
            lastEvent = event;
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed build returns null. EventReporter.report ignores null.
            return null;
        }
    }
}
