/*
 * Animator update listener that copies each animated Float into the EggView's level and
 * invalidates the view so it redraws at the new level. The animator must produce Float values.
 */
package com.megvii.lv5;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.view.EggView;

public class EggLevelAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final EggView view;

    public EggLevelAnimListener(EggView view) {
        this.view = view;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.level = ((Float)animation.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
