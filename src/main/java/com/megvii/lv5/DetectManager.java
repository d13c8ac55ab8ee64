/*
 * A single static session shared by every public entry call.
 */
package com.megvii.lv5;

/**
 * Holds the one detection session of the public entry.
 */
public class DetectManager {
    public static DetectSession session = new DetectSession();
}
