/*
 * Singleton manager of the private entry, passing engine outcomes to the host app's private
 * listener held by configHolder. notifyFailure receives the pre-detect outcome and, on success,
 * registers this object as the engine's result manager, so later outcomes sent to the manager
 * arrive in onDetectFailed or onDetectFinished. Each final outcome clears DetectSession.started
 * before the listener is told. getConfigJson turns the record unpacked from a liveness file into a
 * JSON string.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.bean.FaceliveLocalFileInfo;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The private entry's manager: hands the pre-detect and detection outcomes to the host app's
 * private listener, and reads the files a detection left.
 */
public class LivenessCore extends LivenessManager {
    public static final LivenessCore manager = new LivenessCore();

    public ConfigHolderFacade configHolder;
    public Context appContext;
    public FaceLiveDetectPrivateConfig privateConfig;
    public Settings settings = new Settings();

    /** Where the private entry's media resources and texts come from. */
    public static class Settings {
        public String mediaResourcePath;
        public String resourcePath;
        public String language;
    }

    /**
     * Null when no config holder is set, so every forward below checks the listener first.
     */
    public MegLiveDetectPrivateListener listener() {
        return configHolder == null ? null : configHolder.privateListener;
    }

    /**
     * The pre-detect outcome: 1000 makes this the result manager of the screen that opens next, in
     * the private (api key) mode; anything else ends the detection.
     */
    public void notifyFailure(int code, String message) {
        // Only after this registration does LiveDetectEngine.deliverToManager reach this manager.
        if (code == FailedType.LIVENESS_FINISH.getOutsideCode()) {
            LiveDetectEngine.Holder.INSTANCE.resultManager = this;
            DebugFlags.useApiKey = true;
        } else {
            // A failed pre-detect clears DetectSession.started, as the final outcomes do.
            DetectSession.started = false;
        }
        // The listener hears every pre-detect outcome, success included.
        MegLiveDetectPrivateListener listener = listener();
        if (listener != null) {
            listener.onPreDetectFinish(code, message);
        }
    }

    @Override
    public void onDetectFinished(int errorCode, String errorMessage, String token, FaceliveLocalFileInfo faceliveLocalFileInfo, byte[] delta, HashMap<String, byte[]> fileBytes) {
        DetectSession.started = false;
        MegLiveDetectPrivateListener listener = listener();
        if (listener != null) {
            listener.onDetectFinish(errorCode, errorMessage, token, delta, fileBytes);
        }
    }

    @Override
    public void onDetectFailed(FailedType failedType, String info, FaceliveLocalFileInfo faceliveLocalFileInfo, byte[] delta, HashMap<String, byte[]> fileBytes) {
        // A failure becomes a finish with the type's outside code and the engine's current biz
        // token, so the listener sees one callback shape.
        onDetectFinished(failedType.getOutsideCode(), info, LiveDetectEngine.Holder.INSTANCE.bizToken, faceliveLocalFileInfo, delta, fileBytes);
    }

    /**
     * Unpacks the liveness file at path with its key (parseRecordFile) and describes the result as
     * JSON: code, livenessType and the files.
     */
    public String getConfigJson(String path, String key) {
        // parseRecordFile is inherited from LivenessManager.
        LivenessParseResult result = parseRecordFile(path, key);
        JSONObject json = new JSONObject();
        try {
            json.put("code", result.code);
            // A null liveness type is written as an empty string and a null file array as an empty
            // array, so the JSON always has all three keys.
            json.put("livenessType", result.livenessType == null ? "" : result.livenessType);
            JSONArray files = new JSONArray();
            if (result.files != null) {
                for (RecordFileInfo info : result.files) {
                    JSONObject file = new JSONObject();
                    file.put("path", info.path);
                    file.put("fileType", info.fileType);
                    file.put("actionType", info.actionType);
                    file.put("screenRecord", info.screenRecord);
                    files.put(file);
                }
            }
            json.put("files", files);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
