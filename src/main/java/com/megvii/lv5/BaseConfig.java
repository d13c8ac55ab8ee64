/*
 * Mutable base settings inherited by DetectionSettings and LivenessConfig: connection strings, run
 * flags that start false, threshold 50, three retries and a FeatureFlags instance.
 */
package com.megvii.lv5;

public class BaseConfig {
    public String token;
    public String url;
    public String sessionId;
    public boolean debug;
    public boolean paused = false;
    public int threshold = 50;
    public int retryCount = 3;
    public int index = 0;
    public boolean cancelled = false;
    public boolean finished = false;
    public FeatureFlags state = new FeatureFlags();
}
