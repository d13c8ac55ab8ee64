/*
 * Result holder filled by record parsing; the one-argument constructor sets only the code, leaving
 * the type and files null.
 */
package com.megvii.lv5;

/**
 * What LivenessManager.parseRecordFile returns: the code (1000 success), the liveness type of the
 * record and the files it unpacked.
 */
public class LivenessParseResult {
    public int code;
    public String livenessType;
    public RecordFileInfo[] files;

    public LivenessParseResult() {
    }

    public LivenessParseResult(int code) {
        this.code = code;
    }
}
