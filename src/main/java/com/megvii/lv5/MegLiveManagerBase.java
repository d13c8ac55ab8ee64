/*
 * Abstract base whose subclasses report build information and a version string.
 */
package com.megvii.lv5;

/**
 * Common base of the SDK's public managers.
 */
public abstract class MegLiveManagerBase {
    public abstract String getBuildInfo();

    public abstract String getVersion();
}
