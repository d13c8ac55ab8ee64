package com.megvii.lv5;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.view.LoadingCoverView;

public class LoadingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final LoadingCoverView view;

    public LoadingAnimatorListener(LoadingCoverView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, as ofFloat does, or this cast throws
        // ClassCastException.
        this.view.progress = (Float) animation.getAnimatedValue();
        this.view.animationState = LoadingCoverView.AnimationState.PROGRESSING;
        // Every update forces the state back to PROGRESSING. postInvalidate can be called from a
        // non-UI thread.
        this.view.postInvalidate();
    }
}
