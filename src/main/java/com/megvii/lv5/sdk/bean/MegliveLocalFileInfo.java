package com.megvii.lv5.sdk.bean;

import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;

/**
 * The local file paths handed to the app's listener.
 */
public class MegliveLocalFileInfo extends FacelivenessLocalFileInfo {
}
