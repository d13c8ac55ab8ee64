/*
 * A producer-consumer counter guarded by lock drives the recording thread. frameCount counts the
 * frames offered and takenCount the frames taken, and takenCount never passes frameCount.
 * Producers raise frameCount and notify. The thread takes one frame per unit outside the lock and
 * passes it to writeFrame, which a subclass provides along with release. Once isStopped is set,
 * the thread still takes whatever was counted before it exits.
 */
package com.megvii.lv5;

import com.evvemex.lv5.lib.jni.FaceDataCache;
import com.evvemex.lv5.sdk.kas.encoder.RecordMode;

/**
 * Thread that turns the frames of one recording into its file. The detector puts each frame into
 * FaceDataCache under the record mode's slot and counts it in frameCount under lock; batch
 * recordings get theirs through addFrames after FaceDataCache.copyActionData. The thread takes
 * the counted frames in order until stopRecording, then releases: listener.onReleased. A frame the
 * writer fails on drops the writer (onError); the frames are still taken and the release still
 * reported.
 */
public class RecordWorker extends Thread {

    public interface RecordListener {
        void onReleased(RecordWorker worker);

        void onStarted(RecordWorker worker);

        void onError(RecordWorker worker);
    }

    /**
     * Guards frameCount, takenCount and isStopped, and is the monitor the thread waits on.
     */
    public final Object lock = new Object();
    public volatile boolean isRecording = false;
    public volatile boolean isStopped = false;
    public int frameCount = 0;
    public int takenCount = 0;
    public RecordMode recordMode = RecordMode.Normal;
    public RecordListener listener;

    public void startRecording() {
        synchronized (lock) {
            isRecording = true;
        }
    }

    public void stopRecording() {
        synchronized (lock) {
            isRecording = false;
            isStopped = true;
            lock.notifyAll();
        }
    }

    /**
     * Several frames can be announced at once. With frameCount 2 and takenCount 2, addFrames(3)
     * wakes the thread to take three more.
     */
    public void addFrames(int count) {
        synchronized (lock) {
            frameCount += count;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStarted(this);
        }
        // One-element array that takeNV21Data fills with the taken frame's timestamp.
        long[] timestamp = new long[1];
        try {
            while (true) {
                synchronized (lock) {
                    // Sleeps while every counted frame is taken. Stopping wakes the thread, but it
                    // only leaves when nothing is left to take: with frameCount 5 and takenCount 3
                    // at stop, two more frames are still written.
                    while (takenCount >= frameCount && !isStopped) {
                        lock.wait();
                    }
                    if (takenCount >= frameCount) {
                        break;
                    }
                    // The frame is counted as taken under the lock, but fetched and written
                    // outside it, so producers are never blocked by encoding.
                    takenCount++;
                }
                byte[] frame = FaceDataCache.takeNV21Data(recordMode.ordinal(), timestamp);
                // A null frame from the cache is skipped, but it has still used up its count.
                if (frame != null) {
                    try {
                        writeFrame(frame, timestamp[0]);
                    } catch (Throwable e) {
                        // The writer is dropped; later frames are still taken until the stop.
                        e.printStackTrace();
                        release();
                        if (listener != null) {
                            listener.onError(this);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs after a normal stop, an interrupt or a writer failure. Because the error path
            // may already have released, release must be safe to call twice.
            release();
            if (listener != null) {
                listener.onReleased(this);
            }
        }
    }

    /**
     * One frame, NV21, at its timestamp in microseconds.
     */
    public void writeFrame(byte[] nv21, long timestamp) throws Exception {
    }

    public void release() {
    }
}
