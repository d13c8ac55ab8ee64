/*
 * Ordinals run 0 to 3 in declared order, so reordering or inserting constants changes what the
 * detector receives.
 */
package com.evvemex.lv5.sdk.detect.bean;

/**
 * The liveness type handed to the native detector by ordinal.
 */
public enum FaceliveLivenessType {
    FaceliveLivenessTypeFlash,
    FaceliveLivenessTypeAction,
    FaceliveLivenessTypeActionFlash,
    FaceliveLivenessTypeDistanceFlash
}
