/*
 * Plain carrier for one unpacked record file. Unlike RecordFile it has only the four-argument
 * constructor, so screenRecord must always be given.
 */
package com.megvii.lv5;

/**
 * One file unpacked from a liveness record: its path, type (image or video), action and whether
 * it is the screen recording.
 */
public class RecordFileInfo {
    public String path;
    public String fileType;
    public String actionType;
    public boolean screenRecord;

    public RecordFileInfo(String path, String fileType, String actionType, boolean screenRecord) {
        this.path = path;
        this.fileType = fileType;
        this.actionType = actionType;
        this.screenRecord = screenRecord;
    }
}
