// Stand-in for ShadowLayout: a FrameLayout whose background is a GradientDrawable painted with the
// colours it is given (solid fill, two-colour gradient, stroke). It draws no shadow and reads no attributes.
package com.lihang;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private GradientDrawable shape;

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GradientDrawable shape() {
        if (shape == null) {
            shape = new GradientDrawable();
            shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            setBackground(shape);
        }
        return shape;
    }

    public void setLayoutBackground(int color) {
        shape().setColor(color);
        invalidate();
    }

    public void setGradientColor(int startColor, int endColor) {
        shape().setColors(new int[]{startColor, endColor});
        invalidate();
    }

    public void setStrokeColor(int color) {
        shape().setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), color);
        invalidate();
    }
}
