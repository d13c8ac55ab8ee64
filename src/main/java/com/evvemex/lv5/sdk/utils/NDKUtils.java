/*
 * Declares native entry points that assemble string payloads from session, device and
 * safety-config data, plus one that builds request data from a long list of settings. The three
 * assemble methods each take PhoneInfo, BatteryInfo, ScreenVideoInfo and a SafeConfigBean, and
 * differ in the session fields they add. The class holds no state and loads no native library, so
 * calls throw UnsatisfiedLinkError until the defining library has been loaded elsewhere. Parameter
 * order and types must stay in step with the native implementations, because JNI binds these
 * methods by name and signature.
 */
package com.evvemex.lv5.sdk.utils;

import com.evvemex.lv5.sdk.safe.SafeConfigBean;

import java.util.List;

public class NDKUtils {

    /**
     * WhiteBalanceDeltaParams bundles into one object many of the session fields that
     * nativeAssembleDeltaInfo takes one by one, such as token, package, liveness type, config,
     * level, time and video type.
     */
    public static native String nativeAssembleWhiteBalanceDeltaInfo(
            WhiteBalanceDeltaParams deltaParams,
            PhoneInfo phoneInfo, BatteryInfo batteryInfo,
            ScreenVideoInfo screenVideoInfo,
            SafeConfigBean safeConfigBean);

    /**
     * Takes the action data, retry count, pitch, cached strings with their sequence count, queued
     * audio data and capture count on top of the session and device arguments.
     */
    public static native String nativeAssembleDeltaInfo(int actionType, int[] actionSequence,
                                                        List<Integer> delayQueue, int retryCount, float pitchCurr,
                                                        String[] cacheArray, int cacheArraySeqCount,
                                                        List<String> audioBase64DataQueue,
                                                        String bizToken, String packageName, int livenessType,
                                                        String livenessConfigStr, int livenessLevel, int videoType, long datetime,
                                                        String sdkVersion, int cameraType, int screenOrientation,
                                                        PhoneInfo phoneInfo, BatteryInfo batteryInfo,
                                                        ScreenVideoInfo screenVideoInfo,
                                                        SafeConfigBean safeConfigBean, int captureDataTimes);


    /**
     * A reduced variant for log upload: only token, package, time, SDK version and the device and
     * config objects, with no liveness fields.
     */
    public static native String nativeAssembleDeltaInfoForUploadLog(String bizToken, String packageName, long datetime,
                                                                    String sdkVersion,
                                                                    PhoneInfo phoneInfo, BatteryInfo batteryInfo,
                                                                    ScreenVideoInfo screenVideoInfo,
                                                                    SafeConfigBean safeConfigBean
    );


    /**
     * 采集jni
     */
    public static native String generateRequestDataNative(
            String bizToken, String packageName,
            String sdkVersion, String sdkUUid, String plat,
            int livenessVersionCode, String laundations, String language, String infoMessage,
            boolean hasIDCardSign, boolean isMediaRecorderEnable, String seqID,
            boolean isRecordLogging, String uuid,
            int cameraType, int screenOrientation, int retryCount,
            boolean isValid, boolean isIgnoreRatio, boolean isFlashEnable,
            int[] actionTypes, int[] actionSequence,
            int targetPreviewRatio, int ratioGap,
            int previewWidth, int previewHeatt, int deroute, int defaultW,
            int defaultH, int screenDensity, int bitRate, boolean useLifeCheck,
            boolean useIrCheck, boolean useLmkCheck, boolean isUseOneStep,
            boolean skipVerifyIDCard, int expireTime, int maxSignRetryCount,
            boolean isUploadWholeTrace, boolean isScreenRecorder,boolean screenAudioRecord,
            String finishType, String usage);
}
