/*
 * Logs the response code and result text of a cancel report, tagged with the session's biz token.
 * Nothing in the session changes.
 */
package com.megvii.lv5;

/**
 * Answer to the cancel report sent through the app's data sync; the session is already ending, so
 * it is only logged.
 */
public class CancelReportCallback implements SyncResponseCallback {
    public final DetectSession session;

    public CancelReportCallback(DetectSession session) {
        this.session = session;
    }

    @Override
    public void onResponse(int responseCode, String result) {
        LogUtil.debug("cancel report", session.bizToken + ": " + responseCode + " " + result);
    }
}
