/*
 * Start callback bound to DetectManager.session and the loading activity's application context; on
 * a result it finishes the loading activity, then lets the parent handle the token and liveness
 * type.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.loading.LoadingActivity;

/**
 * The loading page's start callback for the public entry: the page closes, then the session's
 * start callback opens the detection screen.
 */
public class LoadingDetectStartCallback extends DetectStartCallback {
    public final LoadingActivity activity;

    public LoadingDetectStartCallback(LoadingActivity activity) {
        // The parent receives the application context, which stays valid after this activity is
        // finished.
        super(DetectManager.session, activity.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public void onResult(String bizToken, LivenessTypeResult rawResult) {
        LoadingActivity.runOnMainThread(activity);
        activity.finish();
        super.onResult(bizToken, rawResult);
    }
}
