/*
 * Mutable and reused from frame to frame. The fields hold the native codes as given.
 */
package com.megvii.lv5;

/**
 * What the native detector reported for the last frame; LiveDetectSession.processFrame fills it
 * step by step.
 */
public class DetectResult {
    /**
     * -1 means the detector has not reported a step yet.
     */
    public int currentStep = -1;
    public boolean faceFound;
    public boolean videoRecord;
    public int failedType;
    public String failedFaceQuality;
    public int qualityErrorType;
    public int actionIndex;
    public int actionType;
    public float liveProgress;
    /**
     * -1 means no liveness failure has been reported.
     */
    public int liveFailedType = -1;

    @Override
    public String toString() {
        return "DetectResult{step=" + currentStep + ", faceFound=" + faceFound + ", qualityErrorType=" + qualityErrorType
                + ", liveProgress=" + liveProgress + ", liveFailedType=" + liveFailedType + "}";
    }
}
