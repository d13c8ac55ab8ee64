package com.megvii.lv5;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvemex.lv5.sdk.loading.LoadingActivity;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveTipsShowMode;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.sdk.listener.MegLiveDataSyncCallback;
import com.megvii.lv5.sdk.listener.MegLiveDataSyncResponse;
import com.megvii.lv5.sdk.listener.MegLiveImageDataListener;
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveDetectListener;
import com.megvii.lv5.sdk.manager.MegLiveManager;

public class LiveDetectFacade implements LiveDetectEntry, DetectCallbackMarker, LiveCallbackMarker {

    public static final class SingletonHolder {
        /**
         * INSTANCE is a MegLiveManager, which must therefore extend this class; it is created the
         * first time the holder is used.
         */
        public static final LiveDetectFacade INSTANCE = new MegLiveManager();
    }

    public MegLiveDataSyncCallback dataSyncCallback;
    public MegLiveImageDataListener imageDataListener;
    public MegLiveDetectListener detectListener;

    public void startDetect(Context context,
                            MegLiveDetectConfig config,
                            MegLiveDetectListener listener) {
        detectListener = listener;
        FaceLiveDetectConfig faceLiveDetectConfig = null;

        // A null config leaves faceLiveDetectConfig null; this is reported only after the context
        // check, once the started flag has already been set.
        if (config != null) {
            faceLiveDetectConfig = new FaceLiveDetectConfig();
            faceLiveDetectConfig.setBizToken(config.getBizToken());
            faceLiveDetectConfig.setModelPath(config.getModelPath());
            faceLiveDetectConfig.setHost(config.getHost());
            faceLiveDetectConfig.setLanguage(config.getLanguage());
            faceLiveDetectConfig.setShowLogo(config.isShowLogo());
            faceLiveDetectConfig.setAutoAdjustVolume(config.isAutoAdjustVolume());
            faceLiveDetectConfig.setSuggestVolume(config.getSuggestVolume());
            faceLiveDetectConfig.setVerticalDetection(config.getVerticalDetection());
            faceLiveDetectConfig.setPath1(config.getPath1());
            faceLiveDetectConfig.setPath2(config.getPath2());
            faceLiveDetectConfig.setConfig_re_request(config.getConfig_re_request());
            faceLiveDetectConfig.setConfig_max_time(config.getConfig_max_time());
            faceLiveDetectConfig.setMediaProjection(config.getMediaProjection());
            // Tips modes are mapped by constant name, so a name with no matching
            // FaceLiveTipsShowMode constant makes valueOf throw IllegalArgumentException.
            faceLiveDetectConfig.setTipsMode(config.getTipsMode() == null ? null : FaceLiveTipsShowMode.valueOf(config.getTipsMode().name()));
            faceLiveDetectConfig.setEnterLoadingPage(config.isEnterLoadingPage());
            faceLiveDetectConfig.setLandscape(config.isLandscape());
            faceLiveDetectConfig.setMode(config.getMode());
            faceLiveDetectConfig.setConfigData(config.getConfigData());
            faceLiveDetectConfig.setHostList(config.getHostList());
            faceLiveDetectConfig.setMute(config.isMute());
            faceLiveDetectConfig.setUploadTimeout(config.getUploadTimeout());
        }

        DetectSession session = DetectManager.session;
        // Set before any check, so each failure below is raised with this facade as the session's
        // callback.
        session.callback = this;
        if (context == null) {
            FailedType type = FailedType.ILLEGAL_PARAMETER;
            session.onFailed(type.getOutsideCode(), String.format(type.getMessage(), "Context"));
            return;
        }
        // Keeping only the application context stops the session from holding on to an activity
        // passed in by the caller.
        session.context = context.getApplicationContext();
        // only one detection may be started at a time
        synchronized (session) {
            // A repeat call finds the flag set and returns without reporting anything.
            if (DetectStatus.started) {
                return;
            }
            DetectStatus.started = true;
        }
        if (faceLiveDetectConfig == null) {
            FailedType type = FailedType.ILLEGAL_PARAMETER;
            session.onFailed(type.getOutsideCode(), String.format(type.getMessage(), "FaceLiveDetectConfig"));
            return;
        }
        session.config = faceLiveDetectConfig;
        if (TextUtils.isEmpty(faceLiveDetectConfig.getBizToken())) {
            FailedType type = FailedType.ILLEGAL_PARAMETER;
            session.onFailed(type.getOutsideCode(), String.format(type.getMessage(), "FaceLiveDetectConfig:bizToken"));
            return;
        }
        session.bizToken = session.config.getBizToken();
        session.requestInfo.mode = faceLiveDetectConfig.getMode();
        session.requestInfo.host = faceLiveDetectConfig.getHost();
        session.requestInfo.language = faceLiveDetectConfig.getLanguage();
        // The config reaches LoadingActivity through static fields, and this method returns
        // without starting the engine itself.
        if (session.config.isEnterLoadingPage()) {
            Context appContext = session.context;
            FaceLiveDetectConfig loadingConfig = session.config;
            Intent intent = new Intent(appContext, LoadingActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LoadingActivity.faceConfig = loadingConfig;
            LoadingActivity.usePrivateConfig = false;
            appContext.startActivity(intent);
            return;
        }
        DetectParams params = DetectParamsFactory.create(session.config);
        params.deviceInfo = DeviceInfoCollector.collect(session.context, null);
        // Only mode 5 with a session image listener installs an ImageDataCallback on the engine;
        // in every other case the engine's callback is left as it was.
        if (session.config.getMode() == 5 && session.imageDataListener != null) {
            ImageDataCallback imageDataCallback = new ImageDataCallback(session);
            LiveDetectEngine.Holder.INSTANCE.imageDataCallback = imageDataCallback;
        }
        DetectStartCallback startCallback = new DetectStartCallback(session, context);
        DetectFailCallback failCallback = new DetectFailCallback(session);
        LiveDetectEngine.Holder.INSTANCE.start(context.getApplicationContext(), params, startCallback, failCallback, null);
    }

    /**
     * Forwards the request to the app's sync callback and relays its code and result; a null
     * dataSyncCallback drops the request, and a null callback drops the response.
     */
    public void syncData(String tag, int type, String data, final SyncResponseCallback callback) {
        if (dataSyncCallback != null) {
            dataSyncCallback.performDataSync(tag, type, data, new MegLiveDataSyncResponse() {
                @Override
                public void onResponse(int responseCode, String result) {
                    if (callback != null) {
                        callback.onResponse(responseCode, result);
                    }
                }
            });
        }
    }
}
