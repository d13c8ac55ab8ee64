/*
 * A plain holder of the start parameters. Fields a config does not supply keep their defaults:
 * null, 0 or false.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;

import java.util.List;

/**
 * What the engine needs for one start, built by DetectParamsFactory from the public or the private
 * config. sessionId holds the biz token and url the host, as FaceRequestHelper reads them.
 */
public class DetectParams extends BaseConfig {
    public List<String> hostList;
    public String language;
    public String modelPath;
    public String mediaResourcePath;
    public String configData;
    public int mode;
    public int uploadTimeout;
    public int verticalDetection;
    public boolean landscape;
    public boolean mute;
    /**
     * Set only from the private config. It stays null for the public entry.
     */
    public FaceLivenessTypeE livenessType;
    public String deviceInfo;
}
