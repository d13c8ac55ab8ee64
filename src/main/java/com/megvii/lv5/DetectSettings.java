/*
 * Defaults mean upload mode, a 10-second timeout, no liveness file and no audio.
 */
package com.megvii.lv5;

/**
 * How a detection hands back its result, filled by the engine: resultMode 0 uploads the delta to
 * uploadUrl (the host), 3 returns pictures, 5 hands the delta to the app's data-sync callback.
 * uploadTimeout is in seconds; an empty fileKey saves no liveness file.
 */
public class DetectSettings {
    public int resultMode = 0;
    public String uploadUrl;
    public int uploadTimeout = 10;
    public String fileKey = "";
    public int audioDuration = 0;
}
