/*
 * Each constant pairs a unique code with a message, in bands: 1000, 1001 to 1004, 2001 to 2012 and
 * 3000. No lookup from code back to constant exists here. String.format with
 * LIVENESS_UNKNOWN_ERROR's message and "timeout" gives LIVENESS_UNKNOWN_ERROR:timeout; formatting
 * a message without %s ignores the extra argument and returns it unchanged.
 */
package com.evvemex.lv5.sdk.utils;

/**
 * The outcomes a detection reports to the app: the code it gets and the message. Messages with %s
 * take a detail through String.format.
 */
public enum FailedType {
    LIVENESS_FINISH(1000, "LIVENESS_FINISH"),
    /**
     * Without formatting, getMessage returns the literal %s.
     */
    ILLEGAL_PARAMETER(1001, "ILLEGAL_PARAMETER:%s"),
    NETWORK_ERROR(1002, "NETWORK_ERROR"),
    FACE_INIT_FAIL(1003, "FACE_INIT_FAIL"),
    DEVICE_NOT_SUPPORT(1004, "DEVICE_NOT_SUPPORT"),
    USER_CANCEL(2001, "USER_CANCEL"),
    GO_TO_BACKGROUND(2002, "GO_TO_BACKGROUND"),
    LIVENESS_TIME_OUT(2003, "LIVENESS_TIME_OUT"),
    LIVENESS_FAILURE(2004, "LIVENESS_FAILURE"),
    ACTIVE_FLASH_ACTION_ERROR(2005, "ACTIVE_FLASH_ACTION_ERROR"),
    ACTIVE_FLASH_ACTION_TIMEOUT(2006, "ACTIVE_FLASH_ACTION_TIMEOUT"),
    NO_AUDIO_RECORD_PERMISSION(2007, "NO_AUDIO_RECORD_PERMISSION"),
    SCRN_AUTHORIZATION_FAIL(2008, "SCRN_AUTHORIZATION_FAIL"),
    SCRN_RECORD_FAIL(2009, "SCRN_RECORD_FAIL"),
    VIDEO_RECORD_FAIL(2010, "VIDEO_RECORD_FAIL"),
    VIDEO_SAVE_FAIL(2011, "VIDEO_SAVE_FAIL"),
    DATA_UPLOAD_FAIL(2012, "DATA_UPLOAD_FAIL"),
    LIVENESS_UNKNOWN_ERROR(3000, "LIVENESS_UNKNOWN_ERROR:%s");

    private final int outsideCode;
    private final String message;

    FailedType(int outsideCode, String message) {
        this.outsideCode = outsideCode;
        this.message = message;
    }

    public int getOutsideCode() {
        return outsideCode;
    }

    public String getMessage() {
        return message;
    }
}
