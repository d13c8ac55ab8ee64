/*
 * These are public fields with no checks. code stays 0 until set, which is none of the listed
 * codes, and files starts as an empty list rather than null.
 */
package com.megvii.lv5.sdk.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The files unpacked from a liveness file: the code (1000 success; 2100 no file, 2000 read error,
 * 3000 bad content), the liveness type and each file's path, type and action.
 */
public class LivenessFileResult {
    public int code;
    public String livenessType;
    public List<LivenessFile> files = new ArrayList<>();

    public static class LivenessFile {
        public String path;
        public String fileType;
        public String actionType;
        public boolean screenRecord;
    }
}
