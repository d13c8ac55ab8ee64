/*
 * Read by position, so the order NONE, ALWAYS, MIRROR_ONLY fixes their indices at 0, 1 and 2.
 */
package com.evvemex.lv5.sdk.manager.bean;

/**
 * Vertical (device posture) check, indexed by FaceDetecterImpl.verticalDetectMode: off, on every
 * frame, or only within the mirror steps.
 */
public enum FaceLivenessVerticalDetectMode {
    NONE,
    ALWAYS,
    MIRROR_ONLY
}
