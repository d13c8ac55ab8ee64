/*
 * Maps either config kind onto DetectParams. The biz token goes into sessionId and the host into
 * url, so later code reads both the same way.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;

/**
 * Builds the engine's DetectParams from the app's config or from a private config.
 */
public class DetectParamsFactory {

    /**
     * The public config supplies the host list, config data and upload timeout. mediaResourcePath
     * and livenessType stay null.
     */
    public static DetectParams create(FaceLiveDetectConfig config) {
        DetectParams params = new DetectParams();
        params.sessionId = config.getBizToken();
        params.url = config.getHost();
        params.hostList = config.getHostList();
        params.language = config.getLanguage();
        params.modelPath = config.getModelPath();
        params.configData = config.getConfigData();
        params.mode = config.getMode();
        params.uploadTimeout = config.getUploadTimeout();
        params.verticalDetection = config.getVerticalDetection();
        params.landscape = config.isLandscape();
        params.mute = config.isMute();
        return params;
    }

    /**
     * The private config supplies the media resource path and liveness type. hostList and
     * configData stay null, and uploadTimeout stays 0.
     */
    public static DetectParams create(FaceLiveDetectPrivateConfig config) {
        DetectParams params = new DetectParams();
        params.sessionId = config.getBiztoken();
        params.url = config.getUrl();
        params.language = config.getLanguage();
        params.modelPath = config.getModelPath();
        params.mediaResourcePath = config.getMediaResourcePath();
        params.mode = config.getMode();
        params.verticalDetection = config.getVerticalDetection();
        params.landscape = config.isLandscape();
        params.mute = config.isMute();
        // The private enum is converted to FaceLivenessTypeE through its index. A missing type
        // stays null.
        params.livenessType = config.getLivenessType() == null ? null : FaceLivenessTypeE.valueOf(config.getLivenessType().getIndex());
        return params;
    }
}
