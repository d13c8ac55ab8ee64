/*
 * Serializable holder that passes one liveness session's identifying fields to
 * NDKUtils.nativeAssembleWhiteBalanceDeltaInfo as a single object. Every field is set once in the
 * constructor and read only through getters, since the class has no setters. datetime is a long
 * and the rest are strings or ints, matching the matching arguments of nativeAssembleDeltaInfo.
 */
package com.evvemex.lv5.sdk.utils;

import java.io.Serializable;

public class WhiteBalanceDeltaParams implements Serializable {

    private String bizToken;
    private String packageName;
    private int livenessType;
    private String livenessConfigStr;
    private int livenessLevel;
    private long datetime;
    private String versionId;
    private int videoType;

    /**
     * Stores each argument unchanged, with no null or range checks, so values reach the native
     * side exactly as given.
     */
    public WhiteBalanceDeltaParams(String bizToken, String packageName, int livenessType,
                                   String livenessConfigStr, int livenessLevel, long datetime,
                                   String versionId, int videoType) {

        this.bizToken = bizToken;
        this.packageName = packageName;
        this.livenessType = livenessType;
        this.livenessConfigStr = livenessConfigStr;
        this.livenessLevel = livenessLevel;
        this.datetime = datetime;
        this.versionId = versionId;
        this.videoType = videoType;
    }

    public String getBizToken() {
        return bizToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLivenessType() {
        return livenessType;
    }

    public String getLivenessConfigStr() {
        return livenessConfigStr;
    }

    public int getLivenessLevel() {
        return livenessLevel;
    }

    /**
     * Returned as the long passed in; no unit or clock is applied here.
     */
    public long getDatetime() {
        return datetime;
    }

    public String getVersionId() {
        return versionId;
    }

    public int getVideoType() {
        return videoType;
    }
}
