/*
 * Mutable result of a record-file parse; the one-argument constructor sets only code and leaves
 * type and files null.
 */
package com.megvii.lv5;

/**
 * Working state of parseRecordFile.
 */
public class ParseState {
    public int code;
    public String livenessType;
    public RecordFile[] files;

    public ParseState() {
    }

    public ParseState(int code) {
        this.code = code;
    }
}
