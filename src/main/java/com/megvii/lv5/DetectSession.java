/*
 * Extends LivenessManager and receives its outcome callbacks. Each one clears the static started
 * flag, then forwards to the listener held by the facade in callback.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.bean.FaceliveLocalFileInfo;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo;
import com.megvii.lv5.sdk.listener.MegLiveImageDataListener;
import com.megvii.lv5.sdk.manager.MegLiveDetectListener;

import java.util.HashMap;

/**
 * The public entry's detection: its config and token, and the manager that hands every outcome to
 * the app's listener. Each outcome ends the detection, so a new start is taken again.
 */
public class DetectSession extends LivenessManager {
    /** Set while a detection runs, so that a second start is ignored; cleared when it ends. */
    public static boolean started;

    public LiveDetectFacade callback;
    public Context context;
    public FaceLiveDetectConfig config;
    public String bizToken;
    public RequestInfo requestInfo = new RequestInfo();
    public MegLiveImageDataListener imageDataListener;

    public static class RequestInfo {
        public int mode;
        public String host;
        public String language;
    }

    /**
     * Null when no facade is attached. Every caller below checks for that.
     */
    public MegLiveDetectListener listener() {
        return callback == null ? null : callback.detectListener;
    }

    /**
     * The detection did not start: the app's pre-detect callback gets the code.
     */
    public void onFailed(int code, String message) {
        // The flag is cleared before notifying, so the listener can start again from inside its
        // callback.
        DetectSession.started = false;
        MegLiveDetectListener listener = listener();
        if (listener != null) {
            listener.onPreDetectFinish(code, message);
        }
    }

    @Override
    public void onDetectFinished(int errorCode, String errorMessage, String token, FaceliveLocalFileInfo faceliveLocalFileInfo, byte[] delta, HashMap<String, byte[]> fileBytes) {
        // The flag is cleared before the listener check, so a new start works even when no one is
        // listening.
        DetectSession.started = false;
        MegLiveDetectListener listener = listener();
        if (listener == null) {
            return;
        }
        // The file info is copied into the listener's own bean type. Both file callbacks run
        // before onDetectFinish.
        if (faceliveLocalFileInfo != null) {
            MegliveLocalFileInfo fileInfo = new MegliveLocalFileInfo();
            fileInfo.setFilePath(faceliveLocalFileInfo.getFilePath());
            fileInfo.setScreenFilePath(faceliveLocalFileInfo.getScreenFilePath());
            listener.onLivenessLocalFileCallBack(fileInfo);
            listener.onLivenessFileCallback(faceliveLocalFileInfo.getFilePath());
        }
        // This call comes last and signals the end of the detection to the app.
        listener.onDetectFinish(errorCode, errorMessage, token);
    }

    @Override
    public void onDetectFailed(FailedType failedType, String info, FaceliveLocalFileInfo faceliveLocalFileInfo, byte[] delta, HashMap<String, byte[]> fileBytes) {
        // The failure becomes its outside code. The token is the session's own, since the engine
        // gives none here.
        onDetectFinished(failedType.getOutsideCode(), info, bizToken, faceliveLocalFileInfo, delta, fileBytes);
    }
}
