/*
 * Detection options on top of BaseConfig, defaulting to active liveness, level 1, a 30-second
 * timeout, and no sound or vibration.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;

public class DetectionSettings extends BaseConfig {
    public int level = 1;
    public FaceLivenessTypeE livenessType;
    public CaptureParams frameConfig;
    public boolean enableSound;
    public boolean enableVibration;
    public int timeoutSeconds;
    public String name;

    public DetectionSettings() {
        this.livenessType = FaceLivenessTypeE.Active;
        this.frameConfig = null;
        this.enableSound = false;
        this.enableVibration = false;
        this.timeoutSeconds = 30;
    }

    /**
     * Never returns null. Without a frameConfig it builds a new CaptureParams on every call and
     * does not store it, so edits to that object are lost.
     */
    public CaptureParams getFrameConfig() {
        return this.frameConfig == null?new CaptureParams():this.frameConfig;
    }
}
