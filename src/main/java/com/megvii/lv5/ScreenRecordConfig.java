/*
 * volatile, so a change of state made on one thread is seen by the others.
 */
package com.megvii.lv5;

/**
 * State of the screen recording: 0 idle, 1 recording.
 */
public class ScreenRecordConfig {
    public static volatile int state = 0;
}
