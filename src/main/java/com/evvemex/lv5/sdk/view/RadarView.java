/*
 * Draws one line from the horizontal centre at centerY out to a third of the width, turning it by
 * speed degrees per frame. While scanning, each frame posts the next one with
 * postInvalidateOnAnimation, so the loop runs until scanning turns false.
 */
package com.evvemex.lv5.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan shown during the white balance step: a line sweeping round a centre point, by speed
 * degrees each frame while scanning.
 */
public class RadarView extends View {
    public int centerY;
    public int speed = 3;
    public boolean scanning;
    public float angle;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterYParam(int centerY) {
        this.centerY = centerY;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * invalidate starts the frame loop when scanning turns on; when it turns off, the next draw
     * returns early and posts no frame, which ends the loop.
     */
    public void setScaning(boolean scanning) {
        this.scanning = scanning;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!scanning) {
            return;
        }
        float centerX = getWidth() / 2f;
        float radius = getWidth() / 3f;
        paint.setColor(Color.argb(160, 64, 160, 255));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3f);
        double radians = Math.toRadians(angle);
        // Canvas y grows downward, so a rising angle turns the line clockwise on screen; with
        // width 900, angle 90 ends the line at (450, centerY + 300).
        canvas.drawLine(centerX, centerY, (float) (centerX + radius * Math.cos(radians)), (float) (centerY + radius * Math.sin(radians)), paint);
        // The modulo keeps the angle within 0 to 360; at the default speed of 3 a full turn takes
        // 120 frames.
        angle = (angle + speed) % 360f;
        postInvalidateOnAnimation();
    }
}
