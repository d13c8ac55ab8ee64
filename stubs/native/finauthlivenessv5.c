/*
 * Stand-in for the liveness SDK's native library "finauthlivenessv5" (outside code that can't be
 * had): the body of com.evvemex.lv5.sdk.safe.NativeSafeDataUtil.decodeNative. The safety policy
 * it would decode is the maker's hidden data; the stand-in decodes nothing and returns null (no
 * policy), so the detection runs without one.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_com_evvemex_lv5_sdk_safe_NativeSafeDataUtil_decodeNative(
        JNIEnv *env, jclass clazz, jstring encodeData, jstring sign, jboolean preInit) {
    return NULL;
}
