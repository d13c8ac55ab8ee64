package com.megvii.lv5;

import java.util.List;

/**
 * Default of two actions, 10-second timeout and 30 frames per second.
 */
public class LivenessConfig extends BaseConfig {
    public String modelPath;
    public String licensePath;
    public int actionCount = 2;
    public int timeoutSeconds = 10;
    public List<String> actions;
    public int frameRate = 30;
    public int mode = 0;
    public String languageCode;
    public int maxRetries = 5;
    public String token2;
}
