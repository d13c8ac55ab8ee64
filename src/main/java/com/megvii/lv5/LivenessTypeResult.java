/*
 * Carries the FaceLivenessTypeE converted from the server's liveness_type, which LiveDetectEngine
 * posts to the start callback.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;

/**
 * The engine's answer to a config request: the liveness type the server chose.
 */
public class LivenessTypeResult {
    public FaceLivenessTypeE type;

    public LivenessTypeResult(FaceLivenessTypeE type) {
        this.type = type;
    }
}
