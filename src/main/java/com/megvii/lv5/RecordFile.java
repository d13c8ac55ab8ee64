/*
 * Describes one file of a liveness pack. The fields are public and mutable.
 */
package com.megvii.lv5;

/**
 * One file of a liveness pack: its path, "image" or "video", the action it shows ("" for none)
 * and whether it is the screen recording.
 */
public class RecordFile {
    public String path;
    public String fileType;
    public String actionType;
    public boolean screenRecord;

    /**
     * Files made through this constructor are never the screen recording.
     */
    public RecordFile(String path, String fileType, String actionType) {
        this(path, fileType, actionType, false);
    }

    public RecordFile(String path, String fileType, String actionType, boolean screenRecord) {
        this.path = path;
        this.fileType = fileType;
        this.actionType = actionType;
        this.screenRecord = screenRecord;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns fileType, for example "image" or "video".
     */
    public String getType() {
        return fileType;
    }
}
