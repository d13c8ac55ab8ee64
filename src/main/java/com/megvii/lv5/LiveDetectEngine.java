/*
 * Runs a liveness session in stages that share the state held by this engine. start builds the
 * request body on a worker thread with native libraries, then either lets the caller's requester
 * carry it or walks the hosts with requestConfig until one answers. onConfigResponse stores the
 * config, liveness type and upload settings that startDetect later gives the detector, so
 * startDetect must follow a successful start. Outcomes reach the open screen through notifyResult
 * and deliver, and every failure reaches its listener on the main thread.
 */
package com.megvii.lv5;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The liveness engine: asks the host for the liveness config of a biz token, tells the start
 * callback which screen to open, runs the detector on the screen's camera surface and hands the
 * outcome to the screen.
 */
public class LiveDetectEngine {

    /**
     * Lazy-holder singleton: INSTANCE is created when Holder is first used, and other classes
     * reach the engine through it.
     */
    public static final class Holder {
        public static final LiveDetectEngine INSTANCE = new LiveDetectEngine();
    }

    /** Path of the config request under each host. */
    public static final String CONFIG_PATH = "/liveness/v5/config";

    /** Set once start has the application context. */
    public static volatile boolean ready;
    /** Set while a detector runs. */
    public static volatile boolean isDetecting;

    /**
     * Mutable wrapper for the session's mode code, copied from params.mode in start.
     */
    public static class DetectMode {
        public int code;
    }

    public Context appContext;
    public String bizToken;
    public DetectParams params;
    public DetectMode detectMode = new DetectMode();
    public InitCallback initCallback;
    public ImageDataCallback imageDataCallback;
    public LivenessConfig livenessConfig;
    public DetectSettings detectSettings;
    /**
     * The server's liveness_type (7 when absent), passed to the detector and converted for the
     * start callback.
     */
    public int livenessType;
    /**
     * The host the last config request went to; null after start until requestConfig picks one,
     * and then used as the upload URL.
     */
    public String host;
    /** The open detection screen. */
    public PreviewListener previewListener;
    /**
     * Created by startDetect and cleared by deliver and deliverToManager, so a run after an
     * outcome gets a new detector.
     */
    public FaceDetecterImpl detecter;
    /** Receives the screen's result. */
    public LivenessManager resultManager;

    /**
     * All listener calls are posted here so they run on the main thread, whatever thread the
     * config answer came back on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Requests the config on a worker thread. With a requester the host app carries the request
     * (private entry); otherwise the engine posts it to each host in turn until one answers.
     */
    public void start(final Context context, final DetectParams params, final ResultListener resultListener,
                      final LoadingListener failCallback, final ConfigResultEvent requester) {
        this.appContext = context;
        this.params = params;
        this.bizToken = params.sessionId;
        this.detectMode.code = params.mode;
        // Clearing host and detecter drops state from an earlier session, so a stale host cannot
        // become the upload URL and startDetect makes a new detector.
        this.host = null;
        this.detecter = null;
        // ready is raised before the config arrives; fail lowers it again.
        ready = true;
        // Library loading and body building run off the caller's thread; only the outcome is
        // posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // The request is assembled and encoded by the native libraries.
                    System.loadLibrary("yljzface");
                    System.loadLibrary("finauthlivenessv5");
                    body = FaceRequestHelper.buildLiveRequest(context, params, new DetectionSettings(), "", params.mode,
                            params.configData == null ? "" : params.configData);
                } catch (Throwable e) {
                    e.printStackTrace();
                    fail(failCallback, FailedType.FACE_INIT_FAIL.getOutsideCode(), FailedType.FACE_INIT_FAIL.getMessage());
                    return;
                }
                RequestFinishListener finish = new RequestFinishListener() {
                    @Override
                    public void onFinish(String data) {
                        onConfigResponse(data, resultListener, failCallback);
                    }
                };
                // Both paths end in onConfigResponse through finish, so the answer is read the
                // same way whichever one carried the request.
                if (requester != null) {
                    requester.requestConfig(body, finish);
                } else {
                    // Extra hosts are tried first in list order and params.url last; for example
                    // hostList [a, b] and url c give the order a, b, c.
                    List<String> hosts = new ArrayList<>();
                    if (params.hostList != null) {
                        hosts.addAll(params.hostList);
                    }
                    hosts.add(params.url);
                    requestConfig(new UrlCursor(hosts), body, finish, failCallback);
                }
            }
        }).start();
    }

    /**
     * Posts the request to the cursor's next host; a failure moves on to the next one, and when
     * none is left the start fails with NETWORK_ERROR.
     */
    public void requestConfig(final UrlCursor cursor, final String body, final RequestFinishListener finish,
                              final LoadingListener failCallback) {
        // Each call advances the shared cursor by one host, and a false answer from seekNextUrl
        // means the walk is over.
        if (!cursor.seekNextUrl()) {
            fail(failCallback, FailedType.NETWORK_ERROR.getOutsideCode(), FailedType.NETWORK_ERROR.getMessage());
            return;
        }
        // Recording the host here lets onConfigResponse use the host that answered as the upload
        // URL.
        host = cursor.getCurrentUrl();
        Map<String, String> form = new HashMap<>();
        form.put("biz_token", bizToken);
        form.put("data", body);
        // The form carries the biz token and the encoded body, sent to the current host with
        // CONFIG_PATH appended.
        NetworkHelper.getInstance().post(appContext, host + CONFIG_PATH, form, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                finish.onFinish(result);
            }

            @Override
            public void onData(int code, byte[] data) {
                // An answer with a body (a refused token) ends the walk; no answer tries the next host.
                if (code > 0 && data != null && data.length > 0) {
                    finish.onFinish(new String(data));
                } else {
                    // Retrying reuses the same cursor, so each failure moves one host on;
                    // NetworkHelper's own failures (code -1, null data) and empty-bodied error
                    // answers always take this branch.
                    requestConfig(cursor, body, finish, failCallback);
                }
            }
        });
    }

    /**
     * Reads the server's answer: result_code 1000 carries the liveness type, the liveness config
     * and the optional file key; any other code fails the start with the server's code and message.
     * The detect settings come from the start's params and the host that answered.
     */
    public void onConfigResponse(String data, final ResultListener resultListener, LoadingListener failCallback) {
        try {
            JSONObject json = new JSONObject(data);
            // An answer without result_code gets NETWORK_ERROR's code, so it fails below.
            int code = json.optInt("result_code", FailedType.NETWORK_ERROR.getOutsideCode());
            // Any code other than LIVENESS_FINISH's, including a refusal body passed on by onData,
            // ends the start with the server's own code and message.
            if (code != FailedType.LIVENESS_FINISH.getOutsideCode()) {
                fail(failCallback, code, json.optString("result_message", FailedType.NETWORK_ERROR.getMessage()));
                return;
            }
            JSONObject config = json.optJSONObject("config");
            // A missing config object is parsed as an empty JSON object, so Gson yields a
            // LivenessConfig with default fields rather than null.
            String configJson = config == null ? "{}" : config.toString();
            livenessConfig = new Gson().fromJson(configJson, LivenessConfig.class);
            PrefsHelper.put(appContext, "face_liveness_config", configJson);
            detectSettings = new DetectSettings();
            detectSettings.resultMode = params.mode;
            // host stays null when the requester path carried the request, so uploads then go to
            // params.url.
            detectSettings.uploadUrl = host == null ? params.url : host;
            // A timeout of zero or less falls back to 10; for example uploadTimeout 0 gives 10,
            // while 30 stays 30.
            detectSettings.uploadTimeout = params.uploadTimeout > 0 ? params.uploadTimeout : 10;
            detectSettings.fileKey = json.optString("file_key", "");
            detectSettings.audioDuration = 0;
            livenessType = json.optInt("liveness_type", 7);
            final LivenessTypeResult result = new LivenessTypeResult(FaceLivenessTypeE.valueOf(livenessType));
            // The result is posted so the start callback runs on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onResult(bizToken, result);
                }
            });
        } catch (Exception e) {
            // Unreadable JSON or any other exception while reading the answer fails the start as
            // NETWORK_ERROR, whatever code the server sent.
            e.printStackTrace();
            fail(failCallback, FailedType.NETWORK_ERROR.getOutsideCode(), FailedType.NETWORK_ERROR.getMessage());
        }
    }

    /**
     * Lowers ready and reports the failure on the main thread under the stage name config;
     * failCallback is called without a null check, so it must be set.
     */
    public void fail(final LoadingListener failCallback, final int code, final String message) {
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                failCallback.onFailed("config", code, message);
            }
        });
    }

    /**
     * Starts, or after a stop restarts, detection on the screen's camera surface. The detector is
     * made once per run.
     */
    public void startDetect(SurfaceTexture surfaceTexture) {
        // Without a surface nothing starts and initCallback is left unchanged.
        if (surfaceTexture == null) {
            return;
        }
        // An init failure goes to the screen through deliver with an empty delta and no file info.
        initCallback = new InitCallback() {
            @Override
            public void onInitFailed(String bizToken, int code, String message) {
                deliver(code, message, null, "".getBytes(), null);
            }
        };
        // A detector already made for this run is reused without a second init; deliver clears it
        // after each outcome.
        if (detecter == null) {
            detecter = new FaceDetecterImpl();
            // init needs previewListener to be the screen Activity, plus the config and settings
            // stored by onConfigResponse; false means the detector could not be set up.
            if (!detecter.init((Activity) previewListener, previewListener, bizToken, livenessType, livenessConfig,
                    detectSettings, params == null ? null : params.modelPath)) {
                detecter.notifyInitFailed();
                return;
            }
        }
        // isDetecting is raised before the detector starts; deliver lowers it.
        isDetecting = true;
        detecter.startDetect(surfaceTexture);
    }

    /**
     * The screen stops the run (cancel, background, refused permission): the detector is
     * released and the matching outcome goes to the screen.
     */
    public void stopDetect(FaceLivenessStopDetectType stopType) {
        FailedType type;
        // Each stop type maps to the FailedType reported to the screen; any type not listed, the
        // user's cancel included, becomes USER_CANCEL.
        switch (stopType) {
            case DEVICE_NOT_SUPPORT:
                type = FailedType.DEVICE_NOT_SUPPORT;
                break;
            case TYPE_GO_TO_BACKGROUND:
                type = FailedType.GO_TO_BACKGROUND;
                break;
            case TYPE_SCREEN_RECORD_AUTHORIZATION_FAIL:
                type = FailedType.SCRN_AUTHORIZATION_FAIL;
                break;
            case TYPE_NOT_SUPPORT_SCREEN_RECORD:
                type = FailedType.SCRN_RECORD_FAIL;
                break;
            case TYPE_NO_AUDIO_RECORD_PERMISSION:
                type = FailedType.NO_AUDIO_RECORD_PERMISSION;
                break;
            default:
                type = FailedType.USER_CANCEL;
                break;
        }
        // The detector is read into a local once because notifyResult, through deliver, clears the
        // field.
        FaceDetecterImpl current = detecter;
        // A cancel goes through the detector, which reports the user's cancel itself.
        if (current != null && type == FailedType.USER_CANCEL) {
            current.finishDetect(4);
            return;
        }
        FacelivenessLocalFileInfo fileInfo = null;
        // Other stops stop and release the detector before reading its local file info; with no
        // detector the outcome is still sent, with null file info.
        if (current != null) {
            current.stopDetect();
            current.releaseDetector();
            fileInfo = current.getLocalFileInfo();
        }
        // These outcomes carry an empty delta and no images.
        notifyResult(type, fileInfo, "".getBytes(), null);
    }

    /**
     * The detector's outcome: images go to the screen (and, in mode 5, the image callback), then
     * the code and message of the type.
     */
    public void notifyResult(FailedType type, FacelivenessLocalFileInfo fileInfo, byte[] delta, HashMap<String, byte[]> images) {
        // Images go to the image callback first, then to the screen; each is skipped when images
        // is null or its receiver is missing.
        if (images != null && imageDataCallback != null) {
            imageDataCallback.onImageData(images);
        }
        PreviewListener listener = previewListener;
        if (listener != null && images != null) {
            listener.onImageData(images);
        }
        // The best-image argument is always null on this path; images travel only through
        // onImageData.
        deliver(type.getOutsideCode(), type.getMessage(), fileInfo, delta, null);
    }

    /**
     * Ends the run: clears isDetecting and the detector, so the next startDetect makes a new one,
     * then hands code, message, file info and delta to the open screen, if any.
     */
    public void deliver(int code, String message, FacelivenessLocalFileInfo fileInfo, byte[] delta, byte[] imageBest) {
        isDetecting = false;
        detecter = null;
        // Read into a local once so the null check and the call see the same screen.
        PreviewListener listener = previewListener;
        if (listener != null) {
            listener.onDetectFinish(code, message, fileInfo, delta, imageBest);
        }
    }

    /**
     * An outcome while no detection screen is open (the agreement page was closed): it goes to the
     * result manager directly.
     */
    public void deliverToManager(FailedType type) {
        isDetecting = false;
        detecter = null;
        LivenessManager manager = resultManager;
        if (manager != null) {
            // The manager gets the type's own message, no file info and an empty delta.
            manager.onDetectFailed(type, type.getMessage(), null, "".getBytes(), null);
        }
    }
}
