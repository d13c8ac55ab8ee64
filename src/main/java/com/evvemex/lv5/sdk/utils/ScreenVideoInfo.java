/*
 * Five ints set once in the constructor; screen and video sizes are kept as separate pairs, so
 * nothing here assumes they agree, as with a 1080 by 2340 screen and a 640 by 480 video.
 */
package com.evvemex.lv5.sdk.utils;

import java.io.Serializable;

/**
 * Screen size and the recorded video's size and frame rate.
 */
public class ScreenVideoInfo implements Serializable {
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;

    public ScreenVideoInfo(int screenWidth, int screenHeight, int videoWidth, int videoHeight, int videoFps) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
    }
}
