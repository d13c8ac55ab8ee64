package com.megvii.lv5;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;

/**
 * The engine's answer to a config request: the liveness type the server chose.
 */
public class DetectResult2 {
    public FaceLivenessTypeE type;

    public DetectResult2(FaceLivenessTypeE type) {
        this.type = type;
    }
}
