/*
 * Animator update listener that writes each animated Float into the EggView's progress and
 * invalidates the view so the next draw shows it. Non-Float values make the cast throw.
 */
package com.megvii.lv5;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.view.EggView;

public class EggProgressAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final EggView view;

    public EggProgressAnimListener(EggView view) {
        this.view = view;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.progress = ((Float)animation.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
