/*
 * Paints a translucent black rectangle from a top edge set by progress down to the bottom edge.
 * onDraw reads the public field as it stands and nothing here redraws the view, so whoever changes
 * progress must invalidate it.
 */
package com.evvemex.lv5.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A cover that fills from the bottom with the loading progress (0 to 1).
 */
public class LoadingCoverView extends View {

    public enum AnimationState {
        PROGRESSING,
        END
    }

    public float progress;
    public AnimationState animationState = AnimationState.END;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingCoverView(Context context) {
        super(context);
    }

    public LoadingCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.argb(96, 0, 0, 0));
        // The top edge is height times (1 - progress): with height 1000 and progress 0.3 the
        // rectangle spans 700 to 1000, and progress 0 gives an empty rectangle.
        canvas.drawRect(0, getHeight() * (1f - progress), getWidth(), getHeight(), paint);
    }
}
