package com.megvii.lv5;

/**
 * Set while a detection runs, so that a second start is ignored; cleared when it ends.
 */
public class DetectStatus {
    public static boolean started;
}
