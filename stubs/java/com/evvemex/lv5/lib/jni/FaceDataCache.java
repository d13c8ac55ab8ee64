package com.evvemex.lv5.lib.jni;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native frame cache of the liveness library (outside code that can't be had):
 * plain Java. Each slot (a RecordMode ordinal) is a queue of NV21 frames with their timestamps
 * that a recording worker takes in order. Slot 4 (batch) is different: setNV21Data keeps only the
 * last `index` frames, copyActionData moves them to the batch queue the worker takes from, and
 * getActionStepImageBest gives the latest cached frame.
 */
public class FaceDataCache {
    public static final int BATCH_SLOT = 4;
    public static final int MAX_QUEUED = 300;

    public static final Map<Integer, ArrayDeque<Object[]>> slots = new HashMap<>();
    public static final ArrayDeque<Object[]> batchRing = new ArrayDeque<>();
    public static final ArrayDeque<Object[]> batchQueue = new ArrayDeque<>();

    public static synchronized void setNV21Data(int slot, int index, long timestamp, byte[] data) {
        Object[] frame = {data, timestamp};
        if (slot == BATCH_SLOT) {
            batchRing.addLast(frame);
            while (batchRing.size() > Math.max(index, 1)) {
                batchRing.removeFirst();
            }
            return;
        }
        ArrayDeque<Object[]> queue = slots.get(slot);
        if (queue == null) {
            queue = new ArrayDeque<>();
            slots.put(slot, queue);
        }
        queue.addLast(frame);
        while (queue.size() > MAX_QUEUED) {
            queue.removeFirst();
        }
    }

    /**
     * Moves the cached batch frames to the batch queue; returns how many.
     */
    public static synchronized int copyActionData() {
        int count = batchRing.size();
        batchQueue.addAll(batchRing);
        batchRing.clear();
        while (batchQueue.size() > MAX_QUEUED) {
            batchQueue.removeFirst();
        }
        return count;
    }

    public static synchronized byte[] getActionStepImageBest(int step, int slot) {
        Object[] last = slot == BATCH_SLOT ? batchRing.peekLast() : null;
        return last == null ? null : (byte[]) last[0];
    }

    public static synchronized void clearNV21CacheSize(int slot) {
        if (slot == BATCH_SLOT) {
            batchRing.clear();
            batchQueue.clear();
        } else if (slots.containsKey(slot)) {
            slots.get(slot).clear();
        }
    }

    /**
     * The next frame of a slot (the batch queue for slot 4) and its timestamp in timestamp[0];
     * null when none is waiting.
     */
    public static synchronized byte[] takeNV21Data(int slot, long[] timestamp) {
        ArrayDeque<Object[]> queue = slot == BATCH_SLOT ? batchQueue : slots.get(slot);
        Object[] frame = queue == null ? null : queue.pollFirst();
        if (frame == null) {
            return null;
        }
        timestamp[0] = (Long) frame[1];
        return (byte[]) frame[0];
    }
}
