/*
 * Frame-capture limits with fixed defaults. faceCount and stepCount start null and change only
 * through setters that accept 1 to 4.
 */
package com.megvii.lv5;

public class CaptureParams {
    public boolean enabled = true;
    public int maxCount = 10;
    public Integer faceCount = null;
    public int timeout = 120;
    public int[] stepSizes;
    public int maxRetries = 4;
    public Integer stepCount = null;
    public int[] stepRanges;
    public int minFrames = 10;
    public int frameTimeout = 120;
    public int retryLimit = 4;
    public int threshold = 60;
    public int stepMax = 4;
    public int stepTimeout = 120;

    public CaptureParams() {
    }

    public void setStepCount(Integer count) {
        // Unboxing count makes a null argument throw NullPointerException. A value such as 0 or 5
        // is ignored and the earlier stepCount stays.
        if (count > 0 && count <= 4) {
            this.stepCount = count;
        }

    }

    public void setFaceCount(Integer count) {
        // Same 1-to-4 rule as setStepCount; a value out of range leaves faceCount unchanged.
        if (count > 0 && count <= 4) {
            this.faceCount = count;
        }

    }
}
