/*
 * Bridges a ValueAnimator to the distance-flash detection activity: every animation frame becomes
 * message 106 carrying the current value under the key progress.
 */
package com.megvii.lv5;

import android.animation.ValueAnimator;
import android.os.Bundle;

import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;

/**
 * Drives the move step's growth: each animated value goes to the screen as message 106.
 */
public class MoveAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final DistanceFlashFaceLivenessDetectActivity activity;

    public MoveAnimListener(DistanceFlashFaceLivenessDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Bundle bundle = new Bundle();
        // The animator must animate floats; a value of any other type makes this cast throw
        // ClassCastException.
        bundle.putFloat("progress", (Float) animation.getAnimatedValue());
        activity.postMessage(106, bundle);
    }
}
