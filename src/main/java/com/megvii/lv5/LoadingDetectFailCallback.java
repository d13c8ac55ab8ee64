/*
 * Fail callback bound to the static DetectManager.session that also finishes the loading activity
 * before the parent class reports the failure.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.loading.LoadingActivity;

/**
 * The loading page's fail callback for the public entry: the page closes and the session reports
 * the failure.
 */
public class LoadingDetectFailCallback extends DetectFailCallback {
    public final LoadingActivity activity;

    public LoadingDetectFailCallback(LoadingActivity activity) {
        super(DetectManager.session);
        this.activity = activity;
    }

    @Override
    public void onFailed(String type, int code, String errorMessage) {
        LoadingActivity.runOnMainThread(activity);
        // The page is finished before super.onFailed, so its close is already requested when the
        // failure is reported.
        activity.finish();
        super.onFailed(type, code, errorMessage);
    }
}
