/*
 * Pairs a View with an AnimationDrawable so the animation can be stopped and the view hidden on
 * the UI thread.
 */
package com.megvii.lv5;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class FrameAnimator {

    public View view;
    public Context context;
    public AnimationDrawable animation = null;

    public FrameAnimator(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The context must be an Activity for this cast. When no animation is set, nothing happens and
     * the view stays visible.
     */
    public void stopAndHide() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read when the runnable runs, so an animation assigned after posting
                // is the one stopped.
                AnimationDrawable animation = FrameAnimator.this.animation;
                if (animation != null) {
                    animation.stop();
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
