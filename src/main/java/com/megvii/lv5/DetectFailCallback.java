/*
 * Connects the engine's start failure to the public session.
 */
package com.megvii.lv5;

/**
 * The engine could not start: the session reports the pre-detect failure.
 */
public class DetectFailCallback implements LoadingListener {
    public final DetectSession session;

    public DetectFailCallback(DetectSession session) {
        this.session = session;
    }

    @Override
    public void onFailed(String type, int code, String errorMessage) {
        // The failure type is dropped, and only the code and message reach the app's pre-detect
        // callback.
        session.onFailed(code, errorMessage);
    }
}
