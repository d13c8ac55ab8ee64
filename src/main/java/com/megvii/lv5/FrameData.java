/*
 * Pairs a frame with its arrival time.
 */
package com.megvii.lv5;

/**
 * One NV21 camera frame and its arrival time in microseconds.
 */
public class FrameData {
    public final byte[] data;
    public final long timestamp;

    public FrameData(byte[] data) {
        this.data = data;
        // Uses System.nanoTime, a monotonic clock, so the value is only good for intervals, not
        // wall-clock time.
        this.timestamp = System.nanoTime() / 1000L;
    }
}
