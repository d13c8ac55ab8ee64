/*
 * Runnable that stops the loading activity's progress-bar animation, removes the bar from layout
 * and dismisses the quit dialog when one exists.
 */
package com.megvii.lv5;

import android.view.View;

import com.evvemex.lv5.sdk.loading.LoadingActivity;

/**
 * Stops the loading page's progress and hides it.
 */
public class HideLoadingTask implements Runnable {
    public final LoadingActivity activity;

    public HideLoadingTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.clearAnimation();
        activity.progressBar.setVisibility(View.GONE);
        // The quit dialog may never have been created, so it is dismissed only when present.
        if (activity.quitDialog != null) {
            activity.quitDialog.dismiss();
        }
    }
}
