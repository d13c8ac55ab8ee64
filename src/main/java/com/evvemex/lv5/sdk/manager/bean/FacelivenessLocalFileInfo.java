/*
 * Serializable holder for two local file paths from a liveness session: the liveness video and the
 * packed screen recording. Both are plain fields with getters and setters and no checks.
 */
package com.evvemex.lv5.sdk.manager.bean;

import java.io.Serializable;

/**
 * 存储从sdk获取的本地文件路径
 */
public class FacelivenessLocalFileInfo implements Serializable {

    /**
     * 活体视频的本地文件路径
     */
    private String filePath;

    /**
     * 录屏数据加密后的本地文件路径
     */
    private String screenFilePath;


    public String getFilePath() {
        return filePath;
    }

    public String getScreenFilePath() {
        return screenFilePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * MediaProjectionService sets this to the absolute path of the packed screen_file.face archive
     * once packing succeeds.
     */
    public void setScreenFilePath(String screenFilePath) {
        this.screenFilePath = screenFilePath;
    }
}
