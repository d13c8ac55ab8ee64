/*
 * Lists the recording modes callers can choose between.
 */
package com.evvemex.lv5.sdk.kas.encoder;

public enum RecordMode {
    Normal,

    AllFrames,

    Screen,

    WB,

    Batch,

    LastPassAllFrames,

    CameraOpen2Pass

}
