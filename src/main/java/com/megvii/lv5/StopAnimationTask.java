/*
 * Runnable that stops the owner's current animation without hiding its view, and does nothing when
 * none is set.
 */
package com.megvii.lv5;

import android.graphics.drawable.AnimationDrawable;

public class StopAnimationTask implements Runnable {

    public final FrameAnimator owner;

    public StopAnimationTask(FrameAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AnimationDrawable animation = owner.animation;
        if (animation != null) {
            animation.stop();
        }
    }
}
