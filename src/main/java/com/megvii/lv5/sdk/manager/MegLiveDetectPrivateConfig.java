/*
 * A mutable settings holder with one getter and one setter per field and no checks in either:
 * whatever the caller sets, including negative numbers and null, is stored and returned as given.
 * Only three fields start with a value: showLogo true, suggestVolume 0.5 and verticalDetection 2.
 * Every other int reads 0, every boolean false and every object null until set. Because 0 and
 * false are also the defaults, a getter cannot tell an unset field from one set to that value.
 */
package com.megvii.lv5.sdk.manager;

import android.media.projection.MediaProjection;

import com.evvemex.lv5.sdk.manager.FaceLiveTipsShowMode;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;
import java.util.List;

/**
 * The settings of a private detection: the host app carries the config request itself (GetConfigCallback)
 * and may choose the liveness type, actions, colours and timeouts. MegLivePrivateManager copies each into a
 * FaceLiveDetectPrivateConfig.
 */
public class MegLiveDetectPrivateConfig {
    /**
     * The String fields here stay null until set, and mode reads 0 until set.
     */
    private String url;
    private String biztoken;
    private int mode;
    private String modelPath;
    private String mediaResourcePath;
    private String language;
    /**
     * This is the one boolean that starts true; calling setShowLogo(false) is the only way to turn
     * it off.
     */
    private boolean showLogo = true;
    private boolean autoAdjustVolume;
    /**
     * Starts at 0.5. setSuggestVolume stores any float, so 2.0 or -1 is kept unchanged.
     */
    private float suggestVolume = 0.5f;
    /**
     * Starts at 2, so even an unset config carries a non-zero value here.
     */
    private int verticalDetection = 2;
    /**
     * Holds the caller's MediaProjection object itself, and keeps it referenced for as long as
     * this config lives.
     */
    private MediaProjection mediaProjection;
    /**
     * Both enum fields are null until set, which is distinct from any of their constants.
     */
    private FaceLivenessTypeE livenessType;
    private FaceLiveTipsShowMode tipsMode;
    private boolean flashLight;
    private boolean screenCaptureDisable;
    /**
     * Accessed as isSDKlogUnEncryped and setSDKlogUnEncryped under that exact spelling; it is
     * false until set.
     */
    private boolean SDKlogUnEncryped;
    /**
     * livenessTimeout, livenessActionCount and actionLiveTypeList form one group. The flash,
     * initiative and distance groups below each have their own timeouts and counts.
     */
    private int livenessTimeout;
    private int livenessActionCount;
    /**
     * Holds the very list the caller passed, not a copy: adding to that list after
     * setActionLiveTypeList changes what getActionLiveTypeList returns.
     */
    private List<Integer> actionLiveTypeList;
    private int flashLivenessTimeout;
    private int flashColorCount;
    /**
     * An int here and a List<Integer> in livenessMegliveTypes. The two fields are independent, and
     * neither setter touches the other.
     */
    private int livenessMegliveType;
    /**
     * The initiative group is made up of an action count, two timeouts and a flash colour count,
     * interleaved with livenessMegliveTypes.
     */
    private int initiativeLivenessActionCount;
    private List<Integer> livenessMegliveTypes;
    private int initiativeLivenessTimeout;
    private int initiativeLivenessFlashTimeout;
    private int initiativeFlashColorCount;
    /**
     * The distance group is made up of a step timeout and a flash colour count with its own step
     * timeout.
     */
    private int distanceStepTimeout;
    private int distanceFlashColorCount;
    private int distanceFlashStepTimeout;
    /**
     * The last three booleans are false until set.
     */
    private boolean enterLoadingPage;
    private boolean mute;
    private boolean landscape;

    public String getUrl() {
        return url;
    }

    /**
     * url and biztoken are stored exactly as given, with no trimming and no format check.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getBiztoken() {
        return biztoken;
    }

    public void setBiztoken(String biztoken) {
        this.biztoken = biztoken;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Any int is accepted, because no range is enforced here.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getMediaResourcePath() {
        return mediaResourcePath;
    }

    public void setMediaResourcePath(String mediaResourcePath) {
        this.mediaResourcePath = mediaResourcePath;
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

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * Passing null drops the held projection.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public FaceLivenessTypeE getLivenessType() {
        return livenessType;
    }

    public void setLivenessType(FaceLivenessTypeE livenessType) {
        this.livenessType = livenessType;
    }

    public FaceLiveTipsShowMode getTipsMode() {
        return tipsMode;
    }

    public void setTipsMode(FaceLiveTipsShowMode tipsMode) {
        this.tipsMode = tipsMode;
    }

    public boolean isFlashLight() {
        return flashLight;
    }

    public void setFlashLight(boolean flashLight) {
        this.flashLight = flashLight;
    }

    public boolean isScreenCaptureDisable() {
        return screenCaptureDisable;
    }

    public void setScreenCaptureDisable(boolean screenCaptureDisable) {
        this.screenCaptureDisable = screenCaptureDisable;
    }

    public boolean isSDKlogUnEncryped() {
        return SDKlogUnEncryped;
    }

    public void setSDKlogUnEncryped(boolean SDKlogUnEncryped) {
        this.SDKlogUnEncryped = SDKlogUnEncryped;
    }

    public int getLivenessTimeout() {
        return livenessTimeout;
    }

    /**
     * Timeouts and counts accept any int, zero and negatives included, because no setter checks
     * its argument.
     */
    public void setLivenessTimeout(int livenessTimeout) {
        this.livenessTimeout = livenessTimeout;
    }

    public int getLivenessActionCount() {
        return livenessActionCount;
    }

    public void setLivenessActionCount(int livenessActionCount) {
        this.livenessActionCount = livenessActionCount;
    }

    public List<Integer> getActionLiveTypeList() {
        return actionLiveTypeList;
    }

    /**
     * Stores the reference as is. Passing null clears the field, and the getter then returns null.
     */
    public void setActionLiveTypeList(List<Integer> actionLiveTypeList) {
        this.actionLiveTypeList = actionLiveTypeList;
    }

    public int getFlashLivenessTimeout() {
        return flashLivenessTimeout;
    }

    public void setFlashLivenessTimeout(int flashLivenessTimeout) {
        this.flashLivenessTimeout = flashLivenessTimeout;
    }

    public int getFlashColorCount() {
        return flashColorCount;
    }

    public void setFlashColorCount(int flashColorCount) {
        this.flashColorCount = flashColorCount;
    }

    public int getLivenessMegliveType() {
        return livenessMegliveType;
    }

    public void setLivenessMegliveType(int livenessMegliveType) {
        this.livenessMegliveType = livenessMegliveType;
    }

    public int getInitiativeLivenessActionCount() {
        return initiativeLivenessActionCount;
    }

    public void setInitiativeLivenessActionCount(int initiativeLivenessActionCount) {
        this.initiativeLivenessActionCount = initiativeLivenessActionCount;
    }

    public List<Integer> getLivenessMegliveTypes() {
        return livenessMegliveTypes;
    }

    /**
     * Follows the same rule as setActionLiveTypeList: the caller's list object itself is kept, and
     * null is accepted.
     */
    public void setLivenessMegliveTypes(List<Integer> livenessMegliveTypes) {
        this.livenessMegliveTypes = livenessMegliveTypes;
    }

    public int getInitiativeLivenessTimeout() {
        return initiativeLivenessTimeout;
    }

    public void setInitiativeLivenessTimeout(int initiativeLivenessTimeout) {
        this.initiativeLivenessTimeout = initiativeLivenessTimeout;
    }

    public int getInitiativeLivenessFlashTimeout() {
        return initiativeLivenessFlashTimeout;
    }

    public void setInitiativeLivenessFlashTimeout(int initiativeLivenessFlashTimeout) {
        this.initiativeLivenessFlashTimeout = initiativeLivenessFlashTimeout;
    }

    public int getInitiativeFlashColorCount() {
        return initiativeFlashColorCount;
    }

    public void setInitiativeFlashColorCount(int initiativeFlashColorCount) {
        this.initiativeFlashColorCount = initiativeFlashColorCount;
    }

    public int getDistanceStepTimeout() {
        return distanceStepTimeout;
    }

    public void setDistanceStepTimeout(int distanceStepTimeout) {
        this.distanceStepTimeout = distanceStepTimeout;
    }

    public int getDistanceFlashColorCount() {
        return distanceFlashColorCount;
    }

    public void setDistanceFlashColorCount(int distanceFlashColorCount) {
        this.distanceFlashColorCount = distanceFlashColorCount;
    }

    public int getDistanceFlashStepTimeout() {
        return distanceFlashStepTimeout;
    }

    public void setDistanceFlashStepTimeout(int distanceFlashStepTimeout) {
        this.distanceFlashStepTimeout = distanceFlashStepTimeout;
    }

    public boolean isEnterLoadingPage() {
        return enterLoadingPage;
    }

    public void setEnterLoadingPage(boolean enterLoadingPage) {
        this.enterLoadingPage = enterLoadingPage;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
