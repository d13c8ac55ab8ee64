/*
 * Starts a frame animation on the owning FrameAnimator's view when run, for example after being
 * posted to the UI thread, and replaces the owner's shared animation field with it.
 */
package com.megvii.lv5;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class AnimationStarter implements Runnable {
    public final FrameAnimator owner;

    public final AnimationDrawable frames;

    @Override
    public void run() {
        // A null drawable makes the run do nothing, so any animation already playing keeps going.
        if (this.frames != null) {
            if (owner.animation != null) {
                owner.animation.stop();
            }

            owner.view.setBackgroundDrawable(this.frames);
            owner.view.setVisibility(View.VISIBLE);
            // The field is read back from the view so that it refers to the drawable the view now
            // holds.
            owner.animation = (AnimationDrawable) owner.view.getBackground();
            owner.animation.start();
        }
    }

    public AnimationStarter(FrameAnimator frameAnimator, AnimationDrawable animationDrawable) {
        this.owner = frameAnimator;
        this.frames = animationDrawable;
    }
}
