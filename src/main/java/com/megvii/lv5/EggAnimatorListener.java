package com.megvii.lv5;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.view.EggView;

public class EggAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final EggView view;

    public EggAnimatorListener(EggView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ofInt does, or this cast throws
        // ClassCastException.
        this.view.animationValue = (Integer) animation.getAnimatedValue();
        this.view.invalidate();
    }
}
