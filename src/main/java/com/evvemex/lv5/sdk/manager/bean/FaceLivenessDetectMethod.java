/*
 * Two constants with ordinals 0 and 1; reordering them swaps those ordinals.
 */
package com.evvemex.lv5.sdk.manager.bean;

/**
 * Whether the native detector tracks the face between frames or detects it on each frame.
 */
public enum FaceLivenessDetectMethod {
    Detector,
    Tracker
}
