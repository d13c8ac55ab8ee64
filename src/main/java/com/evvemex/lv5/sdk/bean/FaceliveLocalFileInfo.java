package com.evvemex.lv5.sdk.bean;

import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;

/**
 * The local file paths a detection screen hands to LivenessManager.onDetectFinished.
 */
public class FaceliveLocalFileInfo extends FacelivenessLocalFileInfo {
}
