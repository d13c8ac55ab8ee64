/*
 * Stand-in for the liveness SDK's native library "yljzface" (outside code that can't be had):
 * the bodies of com.evvemex.lv5.sdk.utils.NDKUtils. Each assembles its arguments, by the names
 * of the Java declaration, into a plain JSON text (the encoding the liveness server's
 * replacement reads); nothing is encrypted.
 */
#include "lv5json.h"

JNIEXPORT jstring JNICALL Java_com_evvemex_lv5_sdk_utils_NDKUtils_nativeAssembleWhiteBalanceDeltaInfo(
        JNIEnv *env, jclass clazz, jobject deltaParams, jobject phoneInfo, jobject batteryInfo,
        jobject screenVideoInfo, jobject safeConfigBean) {
    lv5_json json;
    lv5_begin(&json);
    lv5_object(env, &json, "deltaParams", deltaParams);
    lv5_object(env, &json, "phoneInfo", phoneInfo);
    lv5_object(env, &json, "batteryInfo", batteryInfo);
    lv5_object(env, &json, "screenVideoInfo", screenVideoInfo);
    lv5_object(env, &json, "safeConfig", safeConfigBean);
    return lv5_end(env, &json);
}

JNIEXPORT jstring JNICALL Java_com_evvemex_lv5_sdk_utils_NDKUtils_nativeAssembleDeltaInfo(
        JNIEnv *env, jclass clazz, jint actionType, jintArray actionSequence, jobject delayQueue, jint retryCount,
        jfloat pitchCurr, jobjectArray cacheArray, jint cacheArraySeqCount, jobject audioBase64DataQueue,
        jstring bizToken, jstring packageName, jint livenessType, jstring livenessConfigStr, jint livenessLevel,
        jint videoType, jlong datetime, jstring sdkVersion, jint cameraType, jint screenOrientation,
        jobject phoneInfo, jobject batteryInfo, jobject screenVideoInfo, jobject safeConfigBean,
        jint captureDataTimes) {
    lv5_json json;
    lv5_begin(&json);
    lv5_long(&json, "actionType", actionType);
    lv5_object(env, &json, "actionSequence", actionSequence);
    lv5_object(env, &json, "delayQueue", delayQueue);
    lv5_long(&json, "retryCount", retryCount);
    lv5_double(&json, "pitchCurr", pitchCurr);
    lv5_object(env, &json, "cacheArray", cacheArray);
    lv5_long(&json, "cacheArraySeqCount", cacheArraySeqCount);
    lv5_object(env, &json, "audioBase64DataQueue", audioBase64DataQueue);
    lv5_string(env, &json, "bizToken", bizToken);
    lv5_string(env, &json, "packageName", packageName);
    lv5_long(&json, "livenessType", livenessType);
    lv5_string(env, &json, "livenessConfigStr", livenessConfigStr);
    lv5_long(&json, "livenessLevel", livenessLevel);
    lv5_long(&json, "videoType", videoType);
    lv5_long(&json, "datetime", datetime);
    lv5_string(env, &json, "sdkVersion", sdkVersion);
    lv5_long(&json, "cameraType", cameraType);
    lv5_long(&json, "screenOrientation", screenOrientation);
    lv5_object(env, &json, "phoneInfo", phoneInfo);
    lv5_object(env, &json, "batteryInfo", batteryInfo);
    lv5_object(env, &json, "screenVideoInfo", screenVideoInfo);
    lv5_object(env, &json, "safeConfig", safeConfigBean);
    lv5_long(&json, "captureDataTimes", captureDataTimes);
    return lv5_end(env, &json);
}

JNIEXPORT jstring JNICALL Java_com_evvemex_lv5_sdk_utils_NDKUtils_nativeAssembleDeltaInfoForUploadLog(
        JNIEnv *env, jclass clazz, jstring bizToken, jstring packageName, jlong datetime, jstring sdkVersion,
        jobject phoneInfo, jobject batteryInfo, jobject screenVideoInfo, jobject safeConfigBean) {
    lv5_json json;
    lv5_begin(&json);
    lv5_string(env, &json, "bizToken", bizToken);
    lv5_string(env, &json, "packageName", packageName);
    lv5_long(&json, "datetime", datetime);
    lv5_string(env, &json, "sdkVersion", sdkVersion);
    lv5_object(env, &json, "phoneInfo", phoneInfo);
    lv5_object(env, &json, "batteryInfo", batteryInfo);
    lv5_object(env, &json, "screenVideoInfo", screenVideoInfo);
    lv5_object(env, &json, "safeConfig", safeConfigBean);
    return lv5_end(env, &json);
}

JNIEXPORT jstring JNICALL Java_com_evvemex_lv5_sdk_utils_NDKUtils_generateRequestDataNative(
        JNIEnv *env, jclass clazz, jstring bizToken, jstring packageName, jstring sdkVersion, jstring sdkUUid,
        jstring plat, jint livenessVersionCode, jstring laundations, jstring language, jstring infoMessage,
        jboolean hasIDCardSign, jboolean isMediaRecorderEnable, jstring seqID, jboolean isRecordLogging,
        jstring uuid, jint cameraType, jint screenOrientation, jint retryCount, jboolean isValid,
        jboolean isIgnoreRatio, jboolean isFlashEnable, jintArray actionTypes, jintArray actionSequence,
        jint targetPreviewRatio, jint ratioGap, jint previewWidth, jint previewHeatt, jint deroute, jint defaultW,
        jint defaultH, jint screenDensity, jint bitRate, jboolean useLifeCheck, jboolean useIrCheck,
        jboolean useLmkCheck, jboolean isUseOneStep, jboolean skipVerifyIDCard, jint expireTime,
        jint maxSignRetryCount, jboolean isUploadWholeTrace, jboolean isScreenRecorder, jboolean screenAudioRecord,
        jstring finishType, jstring usage) {
    lv5_json json;
    lv5_begin(&json);
    lv5_string(env, &json, "bizToken", bizToken);
    lv5_string(env, &json, "packageName", packageName);
    lv5_string(env, &json, "sdkVersion", sdkVersion);
    lv5_string(env, &json, "sdkUUid", sdkUUid);
    lv5_string(env, &json, "plat", plat);
    lv5_long(&json, "livenessVersionCode", livenessVersionCode);
    lv5_string(env, &json, "laundations", laundations);
    lv5_string(env, &json, "language", language);
    lv5_string(env, &json, "infoMessage", infoMessage);
    lv5_bool(&json, "hasIDCardSign", hasIDCardSign);
    lv5_bool(&json, "isMediaRecorderEnable", isMediaRecorderEnable);
    lv5_string(env, &json, "seqID", seqID);
    lv5_bool(&json, "isRecordLogging", isRecordLogging);
    lv5_string(env, &json, "uuid", uuid);
    lv5_long(&json, "cameraType", cameraType);
    lv5_long(&json, "screenOrientation", screenOrientation);
    lv5_long(&json, "retryCount", retryCount);
    lv5_bool(&json, "isValid", isValid);
    lv5_bool(&json, "isIgnoreRatio", isIgnoreRatio);
    lv5_bool(&json, "isFlashEnable", isFlashEnable);
    lv5_object(env, &json, "actionTypes", actionTypes);
    lv5_object(env, &json, "actionSequence", actionSequence);
    lv5_long(&json, "targetPreviewRatio", targetPreviewRatio);
    lv5_long(&json, "ratioGap", ratioGap);
    lv5_long(&json, "previewWidth", previewWidth);
    lv5_long(&json, "previewHeatt", previewHeatt);
    lv5_long(&json, "deroute", deroute);
    lv5_long(&json, "defaultW", defaultW);
    lv5_long(&json, "defaultH", defaultH);
    lv5_long(&json, "screenDensity", screenDensity);
    lv5_long(&json, "bitRate", bitRate);
    lv5_bool(&json, "useLifeCheck", useLifeCheck);
    lv5_bool(&json, "useIrCheck", useIrCheck);
    lv5_bool(&json, "useLmkCheck", useLmkCheck);
    lv5_bool(&json, "isUseOneStep", isUseOneStep);
    lv5_bool(&json, "skipVerifyIDCard", skipVerifyIDCard);
    lv5_long(&json, "expireTime", expireTime);
    lv5_long(&json, "maxSignRetryCount", maxSignRetryCount);
    lv5_bool(&json, "isUploadWholeTrace", isUploadWholeTrace);
    lv5_bool(&json, "isScreenRecorder", isScreenRecorder);
    lv5_bool(&json, "screenAudioRecord", screenAudioRecord);
    lv5_string(env, &json, "finishType", finishType);
    lv5_string(env, &json, "usage", usage);
    return lv5_end(env, &json);
}
