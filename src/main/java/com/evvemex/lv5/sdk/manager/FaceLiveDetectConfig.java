/*
 * A plain mutable holder: every setter stores its argument unchanged and every getter returns it,
 * with no checks and no relation enforced between fields. Unset fields read as null, false or 0,
 * except showLogo (true), suggestVolume (0.5) and verticalDetection (2). Callers decide what an
 * unset value means, since nothing here fills one in later.
 */
package com.evvemex.lv5.sdk.manager;

import android.media.projection.MediaProjection;

import java.util.List;

/**
 * The SDK's own copy of the app's MegLiveDetectConfig (which extends it), filled by LiveDetectFacade.
 */
public class FaceLiveDetectConfig {
    private String bizToken;
    private String modelPath;
    private String host;
    private String language;
    /**
     * Starts true, so the logo shows unless a caller turns it off.
     */
    private boolean showLogo = true;
    private boolean autoAdjustVolume;
    /**
     * Starts at 0.5 and is never clamped, so any float passed in is kept.
     */
    private float suggestVolume = 0.5f;
    /**
     * Starts at 2, the only int field here that does not start at 0.
     */
    private int verticalDetection = 2;
    private String path1;
    private String path2;
    private int config_re_request;
    private int config_max_time;
    /**
     * Holds the platform MediaProjection object itself; this class never starts or stops it.
     */
    private MediaProjection mediaProjection;
    /**
     * Null until set; there is no default mode.
     */
    private FaceLiveTipsShowMode tipsMode;
    private boolean enterLoadingPage;
    private boolean landscape;
    private int mode;
    private String configData;
    /**
     * Kept by reference: setHostList stores the caller's list itself, so later changes to that
     * list show through getHostList, and a null argument stays null.
     */
    private List<String> hostList;
    private boolean mute;
    private int uploadTimeout;


    public String getBizToken() {
        return bizToken;
    }

    /**
     * No null or empty check, so a null or empty token is stored as given.
     */
    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public boolean isAutoAdjustVolume() {
        return autoAdjustVolume;
    }

    public void setAutoAdjustVolume(boolean autoAdjustVolume) {
        this.autoAdjustVolume = autoAdjustVolume;
    }

    public float getSuggestVolume() {
        return suggestVolume;
    }

    public void setSuggestVolume(float suggestVolume) {
        this.suggestVolume = suggestVolume;
    }

    public int getVerticalDetection() {
        return verticalDetection;
    }

    public void setVerticalDetection(int verticalDetection) {
        this.verticalDetection = verticalDetection;
    }

    public String getPath1() {
        return path1;
    }

    public void setPath1(String path1) {
        this.path1 = path1;
    }

    public String getPath2() {
        return path2;
    }

    public void setPath2(String path2) {
        this.path2 = path2;
    }

    public int getConfig_re_request() {
        return config_re_request;
    }

    public void setConfig_re_request(int config_re_request) {
        this.config_re_request = config_re_request;
    }

    public int getConfig_max_time() {
        return config_max_time;
    }

    public void setConfig_max_time(int config_max_time) {
        this.config_max_time = config_max_time;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public FaceLiveTipsShowMode getTipsMode() {
        return tipsMode;
    }

    public void setTipsMode(FaceLiveTipsShowMode tipsMode) {
        this.tipsMode = tipsMode;
    }

    public boolean isEnterLoadingPage() {
        return enterLoadingPage;
    }

    public void setEnterLoadingPage(boolean enterLoadingPage) {
        this.enterLoadingPage = enterLoadingPage;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getConfigData() {
        return configData;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public List<String> getHostList() {
        return hostList;
    }

    public void setHostList(List<String> hostList) {
        this.hostList = hostList;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getUploadTimeout() {
        return uploadTimeout;
    }

    public void setUploadTimeout(int uploadTimeout) {
        this.uploadTimeout = uploadTimeout;
    }
}
