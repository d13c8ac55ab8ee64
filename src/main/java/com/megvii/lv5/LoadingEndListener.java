package com.megvii.lv5;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.evvemex.lv5.sdk.view.LoadingCoverView;

/**
 * Sets the cover to END when its animator stops. This also runs after cancel(), which calls
 * onAnimationEnd.
 */
public class LoadingEndListener extends AnimatorListenerAdapter {
    public final LoadingCoverView view;

    public LoadingEndListener(LoadingCoverView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.view.animationState = LoadingCoverView.AnimationState.END;
    }
}
