/*
 * On a loading failure, calls runOnMainThread with the activity, finishes the activity, then
 * passes the code and message to the shared manager.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.loading.LoadingActivity;

public class LoadingFailCallback implements LoadingListener {
    public final LoadingActivity activity;

    public LoadingFailCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String type, int code, String errorMessage) {
        String message = "onFailed: code = " + code + ",  errormessage = " + errorMessage;
        LoadingActivity.runOnMainThread(activity);
        activity.finish();
        // the private entry's manager tells the host app
        LivenessCore.manager.notifyFailure(code, errorMessage);
    }
}
