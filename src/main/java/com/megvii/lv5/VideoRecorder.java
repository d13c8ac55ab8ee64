/*
 * Owns the output path of one recording and forwards lifecycle calls to its worker, so these must
 * follow the worker's order.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.kas.encoder.RecordMode;

import java.io.File;
import java.io.IOException;

/**
 * One recording of a detection, written to filesDir/.tempfiles/<name>.mp4 (outputPath). The
 * worker (a RecordStream, when encoding is on) does the writing: start sets it up, startRecording
 * lets frames in, stop ends it and the worker reports the release; addFrames hands it a batch.
 * Without a worker the calls do nothing.
 */
public class VideoRecorder {
    public RecordMode recordMode = RecordMode.Normal;
    /** Bit rate in bit/s; 0 for the encoder's default. */
    public int recordSetting = 0;
    public RecordWorker worker;
    public String outputPath;

    public VideoRecorder(Context context, String name) throws IOException {
        File dir = new File(context.getFilesDir(), ".tempfiles");
        // Creates the folder when needed. Failing to create it stops construction with an
        // IOException, so no recorder exists without a place to write.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name + ".mp4");
        if (file.exists()) {
            // A leftover file of the same name is removed, so each recording starts from an empty
            // path.
            file.delete();
        }
        outputPath = file.getAbsolutePath();
    }

    public void start() {
        RecordWorker current = worker;
        if (current != null) {
            if (current instanceof RecordStream) {
                ((RecordStream) current).prepare();
            }
            // Thread.start may run only once per worker, so start must not be called twice.
            current.start();
        }
    }

    public void startRecording() {
        if (worker != null) {
            worker.startRecording();
        }
    }

    public void stop() {
        if (worker != null) {
            // The worker still takes the frames already counted, then releases and reports it.
            worker.stopRecording();
        }
    }

    public void addFrames(int count) {
        if (worker != null) {
            worker.addFrames(count);
        }
    }
}
