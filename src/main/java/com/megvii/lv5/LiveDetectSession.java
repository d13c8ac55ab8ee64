/*
 * Wraps one native liveness-detection handle and sends setup, per-frame detection and result reads
 * to the FaceLiveDetector singleton. initialize must succeed first because it stores the handle.
 * Until then every other method sees a zero handle and returns null, an empty value or nothing
 * without reaching native code. Every method locks on the class object, so calls on all sessions
 * run one at a time. processFrame fills and returns one shared DetectResult, and it reads extra
 * fields according to the step the native side reports. The quality-info getters trim the native
 * JSON text with extractJson.
 */
package com.megvii.lv5;

import android.text.TextUtils;

import com.evvemex.lv5.lib.jni.FaceLiveDetector;
import com.evvemex.lv5.sdk.detect.bean.FaceliveLivenessType;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessDetectMethod;

public class LiveDetectSession {

    /**
     * initialize creates this object and every processFrame call reuses it. A field that is not
     * read for the current step still holds its value from an earlier frame.
     */
    public DetectResult detectResult;
    /**
     * The native handle, where 0 means none has been created. Every method checks it before
     * calling native code, and initialize refuses to run while it is non-zero.
     */
    public long nativeHandle = 0;
    public int[] stepCounts = {0, 0, 0, 0};

    /**
     * Runs detection on one frame and returns the shared detectResult, or null when no handle
     * exists. The native detect call must come first, because the step and the other values are
     * read from the state it leaves behind.
     */
    public DetectResult processFrame(byte[] imageData, int width, int height, int orientation,
                                                     boolean isMirror, float maxFaceOffset, boolean readPixelFromYUV, boolean dropBlurImage) {
        // The lock is the class object rather than this instance, so frames and settings from
        // different sessions never reach the native library at the same time.
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return null;
            }
            FaceLiveDetector.getInstance().nativeLiveDetect(nativeHandle, imageData, width, height, orientation, isMirror, maxFaceOffset, readPixelFromYUV, dropBlurImage);
            int step = FaceLiveDetector.getInstance().getCurrentStep(nativeHandle);
            // result and detectResult are the same object, so writes through either name end up in
            // the returned value.
            DetectResult result = detectResult;
            result.currentStep = step;
            result.videoRecord = FaceLiveDetector.getInstance().doActionVideoRecord(nativeHandle);
            result.faceFound = FaceLiveDetector.getInstance().isFaceFound(nativeHandle);
            detectResult.failedType = FaceLiveDetector.getInstance().getActionFailedType(nativeHandle);
            detectResult.failedFaceQuality = FaceLiveDetector.getInstance().getFailedFaceQualityInfo(nativeHandle);
            // step numbers of FaceLivenessDetectStepConfig
            if (step == 1) { // DetectStepFarLookMirror
                // Steps 1, 3, 4, 6, 10, 12, 13 and 15 read only the quality error type. Steps 5
                // and 7 read the action index and type, 14 and 19 read the progress, and 16 and 17
                // read the failure type. Step 0 and any unlisted number add nothing beyond the
                // five fields set above.
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 2) { // DetectStepDistanceMove
                FaceLiveDetector.getInstance().getMoveProgress(nativeHandle);
            } else if (step == 3) { // DetectStepFaceAlign
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 4) { // DetectStepLookMirror
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 6) { // DetectStepLookAudioPlayer
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 7) { // DetectStepAction
                detectResult.actionIndex = FaceLiveDetector.getInstance().getActionCurrentIndex(nativeHandle);
                detectResult.actionType = FaceLiveDetector.getInstance().getActionCurrentType(nativeHandle);
            } else if (step == 5) { // DetectStepOnlyAction
                detectResult.actionIndex = FaceLiveDetector.getInstance().getActionCurrentIndex(nativeHandle);
                detectResult.actionType = FaceLiveDetector.getInstance().getActionCurrentType(nativeHandle);
            } else if (step == 19) { // DetectStepActionTopspeed
                detectResult.liveProgress = FaceLiveDetector.getInstance().getLiveProgress(nativeHandle);
            } else if (step == 10) { // DetectStepActionWaiting
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 14) { // DetectStepFlashing
                detectResult.liveProgress = FaceLiveDetector.getInstance().getLiveProgress(nativeHandle);
            } else if (step == 13) { // DetectStepTooBright
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 12) { // DetectStepLightEV
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 15) { // DetectStepFlashWaiting
                detectResult.qualityErrorType = FaceLiveDetector.getInstance().getQualityErrorType(nativeHandle);
            } else if (step == 16) { // DetectStepFinish
                detectResult.liveFailedType = FaceLiveDetector.getInstance().getLiveFailedType(nativeHandle);
            } else if (step == 0) { // DetectStepDeviceVertical
                // nothing extra is read for this step
            } else if (step == 17) { // DetectStepWhiteBalance
                detectResult.liveFailedType = FaceLiveDetector.getInstance().getLiveFailedType(nativeHandle);
            }
            return detectResult;
        }
    }

    /**
     * Builds the delta bytes in native code from the session and the captured images, or returns
     * an empty array when no handle exists. A null flash or grey-screen image becomes an empty
     * array before the call. imgScreenColor and imgDelta are passed on unchanged, even when null.
     */
    public byte[] computeDelta(String token, boolean isTwoImage, boolean onlyMirrorCheck, String type, String bizToken, byte[] imgbyte, byte[] imgFlash, byte[] imgScreenGray, byte[] imgScreenColor, byte[] imgDelta, int liveness_type, int version) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return "".getBytes();
            }
            byte[] deltainputimgbyte = "".getBytes();
            if (imgbyte != null) {
                // The main image is sent only when isTwoImage and onlyMirrorCheck are both true.
                // In every other case the native side gets an empty array, even when imgbyte is
                // set.
                if (isTwoImage && onlyMirrorCheck) {
                    deltainputimgbyte = imgbyte;
                }
            }
            byte[] deltainputimgflash = "".getBytes();
            if (imgFlash != null) {
                deltainputimgflash = imgFlash;
            }
            byte[] deltainputimgscreengray = "".getBytes();
            if (imgScreenGray != null) {
                deltainputimgscreengray = imgScreenGray;
            }
            byte[] output = FaceLiveDetector.getInstance().getDelta(nativeHandle, token, isTwoImage, onlyMirrorCheck, type, bizToken, deltainputimgbyte, deltainputimgflash, deltainputimgscreengray, imgScreenColor, imgDelta, liveness_type, version);
            return output;
        }
    }

    /**
     * Like every setter below, this does nothing when no handle exists. A call made before
     * initialize has no effect and is not applied later.
     */
    public void setAttrCheckStop(boolean isAttrCheckStopped) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().setAttrCheckStop(nativeHandle, isAttrCheckStopped);
        }
    }

    public void setFrameInterval(int frameInterval) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().setDetectFrameInterval(nativeHandle, frameInterval);
        }
    }

    /**
     * The native side receives only a flag: true for Tracker and false for any other method,
     * including null.
     */
    public void setDetectType(FaceLivenessDetectMethod faceLivenessDetectMethod) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().setDetectMethod(nativeHandle, faceLivenessDetectMethod == FaceLivenessDetectMethod.Tracker);
        }
    }

    public void setWhiteBalanceEnabled(boolean isWhiteBalanceEnabled) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().enableWhiteBalance(nativeHandle, isWhiteBalanceEnabled);
        }
    }

    /**
     * Passes an image and the face rectangle's top-left corner to the native side, and does
     * nothing when no handle exists.
     */
    public void setActionBestImage(byte[] buffer, int width, int height, int faceRectX, int faceRectY) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle != 0) {
                FaceLiveDetector.getInstance().setActionBestImage(nativeHandle, buffer, width, height, faceRectX, faceRectY);
            }
        }
    }

    /**
     * stepList goes to the native reset unchanged; the caller decides which steps it names.
     */
    public void resetActionMaxTimeOutTimes(int[] stepList) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().nativeResetAction(nativeHandle, stepList);
        }
    }

    /**
     * Shorter form of setLiveConfigWithOptions. Its 23 arguments fill the first 23 parameters by
     * position, not by name; for example, isThreeDimensionalFlashEnabled lands in
     * isActionLiveness. The last five parameters are fixed at false, 0, 0, 0.57 and 0.3.
     */
    public void setLiveConfig(float rotateThreshold, float downAngle, float upAngle, float leftAngle, float rightAngle, float screenLight,
                              float glareThreshold, float timeoutThreshold, float screenBrightness, float decayCoefficient,
                              float glareTimeoutCount, float glareImageSize, float timeoutAllWait, float turnToPage, float ttsPlayTime,
                              float flashColor, float flashIntensity, float pageSize, float flashTimeoutThreshold,
                              int flashAlgorithmLevel, int brightnessLevel, boolean isThreeDimensionalFlashEnabled, float adjustCompensation) {

        // 调用带有多个参数的重载方法
        setLiveConfigWithOptions(rotateThreshold, downAngle, upAngle, leftAngle, rightAngle, screenLight,
                glareThreshold, timeoutThreshold, screenBrightness, decayCoefficient, glareTimeoutCount,
                glareImageSize, timeoutAllWait, turnToPage, ttsPlayTime, flashColor, flashIntensity,
                pageSize, flashTimeoutThreshold, flashAlgorithmLevel, brightnessLevel,
                isThreeDimensionalFlashEnabled, adjustCompensation, false, 0, 0, 0.57f, 0.3f);

    }

    /**
     * Passes all 28 values to the native config in the same order, except the action angle
     * threshold, which is sent negated. For example, 15 arrives as -15, and the 0 that
     * setLiveConfig supplies stays 0.
     */
    public void setLiveConfigWithOptions(float leftEyeAngleThreshold, float bottomEyeAngleThresholdForMouthOpen,
                                         float topEyeAngleThresholdForMouthOpen, float leftEyeAngleThresholdForMouthOpen,
                                         float rightEyeAngleThresholdForMouthOpen, float leftPupilToEyeCornerDistanceThreshold,
                                         float rightPupilToEyeCornerDistanceThreshold, float blinkTimeoutCount,
                                         float occlusionThreshold, float mouthOpenAreaThreshold, float mouthOpenTimeoutCount,
                                         float eyeDistanceThreshold1, float eyeDistanceThreshold2, float qualityScoreThreshold,
                                         float flashThreshold1, float flashThreshold2, float flashThreshold3,
                                         float sparkThreshold, float reflectionThreshold, int increaseCount,
                                         int decreaseCount, boolean isActionLiveness, float eyeDistanceThreshold, boolean enableQuality,
                                         float actionLivenessTimeout, float actionLivenessAngleThreshold,
                                         float hostPagePercent, float hostPagePercentThreshold) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().nativeSetLiveConfig(nativeHandle, leftEyeAngleThreshold, bottomEyeAngleThresholdForMouthOpen,
                    topEyeAngleThresholdForMouthOpen, leftEyeAngleThresholdForMouthOpen, rightEyeAngleThresholdForMouthOpen,
                    leftPupilToEyeCornerDistanceThreshold, rightPupilToEyeCornerDistanceThreshold, blinkTimeoutCount,
                    occlusionThreshold, mouthOpenAreaThreshold, mouthOpenTimeoutCount, eyeDistanceThreshold1,
                    eyeDistanceThreshold2, qualityScoreThreshold, flashThreshold1, flashThreshold2, flashThreshold3,
                    sparkThreshold, reflectionThreshold, increaseCount, decreaseCount, isActionLiveness,
                    eyeDistanceThreshold, enableQuality, actionLivenessTimeout,
                    -actionLivenessAngleThreshold, hostPagePercent,
                    hostPagePercentThreshold);
        }
    }

    /**
     * Quality thresholds of the current step, by position: brightness, blur, yaw, pitch, roll,
     * eye and mouth ranges, the occlusion, face-size and multi-face checks, and the align box.
     */
    public void setThreshold(float brightnessWeight, float minBrightness, float maxBrightness, float brightnessRatio,
                             float blurWeight, float minBlur, float maxBlur, float blurRatio, float minYaw, float maxYaw,
                             float minPitch, float maxPitch, float minRoll, float maxRoll, float minEyeOpen,
                             float maxEyeOpen, float eyeOpenRatio, float minMouthOpen, float maxMouthOpen,
                             boolean checkOcclusion, float faceMinSize, boolean checkMultiFace, float multiFaceMinSize,
                             float alignTolerance, float alignLeft, float alignTop, float alignRight, float alignBottom) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            // The 26 floats go into one array in parameter order with the two booleans removed.
            // That puts faceMinSize at index 19, multiFaceMinSize at 20, and the align tolerance
            // and box at 21 to 25. checkOcclusion and checkMultiFace are passed as separate
            // arguments. Changing the array order would send values to the wrong native
            // thresholds.
            FaceLiveDetector.getInstance().nativeSetThreshold(nativeHandle, new float[]{brightnessWeight, minBrightness,
                    maxBrightness, brightnessRatio, blurWeight, minBlur, maxBlur, blurRatio, minYaw, maxYaw, minPitch,
                    maxPitch, minRoll, maxRoll, minEyeOpen, maxEyeOpen, eyeOpenRatio, minMouthOpen, maxMouthOpen,
                    faceMinSize, multiFaceMinSize, alignTolerance, alignLeft, alignTop, alignRight, alignBottom},
                    checkOcclusion, checkMultiFace);
        }
    }

    /**
     * The same without an align box: the whole frame counts as aligned.
     */
    public void setThreshold(float brightnessWeight, float minBrightness, float maxBrightness, float brightnessRatio,
                             float blurWeight, float minBlur, float maxBlur, float blurRatio, float minYaw, float maxYaw,
                             float minPitch, float maxPitch, float minRoll, float maxRoll, float minEyeOpen,
                             float maxEyeOpen, float eyeOpenRatio, float minMouthOpen, float maxMouthOpen,
                             boolean checkOcclusion, float faceMinSize, boolean checkMultiFace, float multiFaceMinSize) {
        // Fills the last five array slots with tolerance 1.0 and the box left 0, top 0, right 1,
        // bottom 1.
        setThreshold(brightnessWeight, minBrightness, maxBrightness, brightnessRatio, blurWeight, minBlur, maxBlur,
                blurRatio, minYaw, maxYaw, minPitch, maxPitch, minRoll, maxRoll, minEyeOpen, maxEyeOpen, eyeOpenRatio,
                minMouthOpen, maxMouthOpen, checkOcclusion, faceMinSize, checkMultiFace, multiFaceMinSize,
                1.0F, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * false stops the steps where they are (frames are then ignored); true starts them again from
     * the first step.
     */
    public void setDetecting(boolean detecting) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().setDetecting(nativeHandle, detecting);
        }
    }

    /**
     * The action array goes to native code unchanged; without a handle it is dropped, not kept for
     * later.
     */
    public void setActions(int[] actions) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return;
            }
            FaceLiveDetector.getInstance().setActions(nativeHandle, actions);
        }
    }

    /**
     * Returns null without a handle, otherwise the frame-image array the native side returns.
     */
    public byte[][] getTopSpeedFrameImages() {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return null;
            }
            return FaceLiveDetector.getInstance().getActionTopSpeedFrameImages(nativeHandle);
        }
    }

    /**
     * Creates the native handle and loads the three model buffers into it, returning true only
     * when both steps succeed. It returns false at once when a handle already exists, so a session
     * initializes at most once. A handle that was created but failed to load its models is kept,
     * so a retry on the same session also returns false.
     */
    public boolean initialize(FaceliveLivenessType faceliveLivenessType, double enableScreenBrightness, double screenBrightness,
                              int screenLight, int screenColor, int decayCoefficient, int[] isEnableGlareDetectCheckEmotionAndReactionTime, boolean isCorrectionalAngleEnabled, byte[] modelBuffer, byte[] modelBuffer2, byte[] modelBuffer3,
                              String apiKey, String licenseBuffer, int durationMonitor, long threadAlgVer, long threadAlgVer2, long screenBrightnessLowLimit, long screenBrightnessHighLimit, float gridSize, String gridLogDirPath, float minFaceSize, float mixFaceRate, String licenseBufferPkg, int preferredClearLogDays, boolean isClickedRecord, boolean isEnableGlareDetectGalleryUpload, boolean brightnessGalleryUploadOptThreshold, boolean isOutputCollectionOptThreshold, int betterImageStrategy,
                              float ratioClose, int glareNoFaceCount, int reactionTimeCloseAvg, boolean isUseActualReactionTimeCloseAvg, int finalReactionTimeCloseAvg, double useEmotionAndReactionTime, int faceReduction, int poseActionNumber) {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle != 0) {
                return false;
            }
            String key = DebugFlags.useApiKey ? "apiKey" : apiKey;
            // detectResult is created before the handle, so it exists whenever processFrame gets
            // past its handle check.
            this.detectResult = new DetectResult();
            // The liveness type is sent as its enum ordinal, so reordering the
            // FaceliveLivenessType constants changes what native code receives. The fifth native
            // argument is always false.
            nativeHandle = FaceLiveDetector.getInstance().nativeCreateHandle((faceliveLivenessType).ordinal(), enableScreenBrightness, screenBrightness, screenLight, false, screenColor, decayCoefficient, isEnableGlareDetectCheckEmotionAndReactionTime, isCorrectionalAngleEnabled, key, licenseBuffer, durationMonitor, threadAlgVer, threadAlgVer2, screenBrightnessLowLimit, screenBrightnessHighLimit, gridSize, gridLogDirPath, minFaceSize, mixFaceRate, licenseBufferPkg, preferredClearLogDays, isClickedRecord, isOutputCollectionOptThreshold, betterImageStrategy, ratioClose, glareNoFaceCount, reactionTimeCloseAvg, isUseActualReactionTimeCloseAvg, finalReactionTimeCloseAvg, useEmotionAndReactionTime, faceReduction, poseActionNumber);
            boolean loadModelResult;
            if (nativeHandle != 0) {
                // Models load only into a handle that exists; a zero handle counts as failure
                // without any native call.
                loadModelResult = FaceLiveDetector.getInstance().nativeLoadModel(nativeHandle, modelBuffer, modelBuffer2, modelBuffer3, isEnableGlareDetectGalleryUpload, brightnessGalleryUploadOptThreshold);
            } else {
                loadModelResult = false;
            }
            return loadModelResult;
        }
    }

    /**
     * Returns "" without a handle. Otherwise it returns the native JSON text trimmed by
     * extractJson, which is also "" when that text contains no object.
     */
    public String getPassLivenessQualityInfo() {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return "";
            }
            String passLivenessQualityInfoJson = FaceLiveDetector.getInstance().getPassLivenessQualityInfoJson(nativeHandle);
            return extractJson(passLivenessQualityInfoJson);
        }
    }

    /**
     * Returns null without a handle, otherwise the native far-mirror image bytes.
     */
    public byte[] getFarMirrorImage() {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return null;
            }
            return FaceLiveDetector.getInstance().getFarMirrorImage(nativeHandle);
        }
    }

    /**
     * Returns null without a handle, otherwise the native best image bytes.
     */
    public byte[] getBestImage() {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return null;
            }
            return FaceLiveDetector.getInstance().getImageBest(nativeHandle);
        }
    }

    /**
     * Trims the mirror quality JSON the same way as getPassLivenessQualityInfo, and also returns
     * "" without a handle.
     */
    public String getPassMirrorQualityInfo() {
        synchronized (LiveDetectSession.class) {
            if (nativeHandle == 0) {
                return "";
            }
            String passMirrorQualityInfoJson = FaceLiveDetector.getInstance().getPassMirrorQualityInfoJson(nativeHandle);
            return extractJson(passMirrorQualityInfoJson);
        }
    }

    /**
     * Returns the text from the first "{" to the end, dropping any prefix. Null or empty input,
     * input without "{", and input of three characters or fewer all give "". For example,
     * "ok:{\"a\":1}" becomes "{\"a\":1}", while "{}" gives "" because its length is 2. Anything
     * after the closing brace is kept.
     */
    public final String extractJson(String jsonString) {
        synchronized (LiveDetectSession.class) {
            String startTag = "{";
            if (TextUtils.isEmpty(jsonString)) {
                return "";
            } else {
                int startIndex = jsonString.indexOf(startTag);
                int length = jsonString.length();
                if (startIndex < 0 || length <= 3) {
                    return "";
                }
                return jsonString.substring(startIndex, length);
            }
        }
    }
}
