/*
 * Touches views, so it must run on the UI thread. It only makes the page's progress bar and text
 * visible, and sets no progress value or string.
 */
package com.megvii.lv5;

import android.view.View;

import com.evvemex.lv5.sdk.loading.LoadingActivity;

/**
 * Shows the loading page's progress and text.
 */
public class ShowLoadingTask implements Runnable {
    public final LoadingActivity activity;

    public ShowLoadingTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadingText.setVisibility(View.VISIBLE);
    }
}
