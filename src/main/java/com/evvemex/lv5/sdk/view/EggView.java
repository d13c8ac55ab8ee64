/*
 * Draws everything in onDraw from a few fields: animState picks the opening width through
 * currentPercent, growRatio interpolates it while Moving, and animationValue, level and progress
 * shape the outline. The state, colour, grow ratio and camera scale setters call invalidate; the
 * width and offset setters do not, so their changes show only at the next redraw. Each animator
 * start cancels the previous animator of its kind, and cancelAnimations stops all four at once.
 */
package com.evvemex.lv5.sdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.lv5.EggLevelAnimListener;
import com.megvii.lv5.EggProgressAnimListener;
import com.megvii.lv5.EggViewRefreshTask;
import com.megvii.lv5.ResourceLookup;

/**
 * The face frame of the distance screen: a background colour with an egg-shaped opening over the
 * camera preview. The opening is small for the far mirror, grows while the user moves closer and
 * is big from the near mirror on; its outline pulses (breath, guide) and fills with the progress.
 */
public class EggView extends View {

    /**
     * Only FarMirror and Moving change the opening width, and Finish alone forces the full
     * progress arc; the remaining states draw identically in this class.
     */
    public enum AnimState {
        FarMirror,
        Moving,
        Guide_Strong,
        NearMirror,
        Progressing,
        WhiteBlance,
        Finish
    }

    /** Told when the progress outline is full. */
    public interface RefreshCallback {
        void onRefresh();
    }

    public AnimState animState = AnimState.FarMirror;
    public ValueAnimator breathAnimator;
    public ValueAnimator guideAnimator;
    public ValueAnimator progressAnimator;
    public ValueAnimator levelAnimator;
    public RefreshCallback refreshCallback;
    /** Outline alpha, driven by the breath animation. */
    public int animationValue = 255;
    /** Guide and state animation level, 0 to 1. */
    public float level = 1f;
    /** Progress outline, 0 to 1. */
    public float progress;
    /**
     * Read only in Moving, as the share of the way from small to big width; it is not clamped, so
     * values outside 0 to 1 overshoot either width.
     */
    public float growRatio;
    /**
     * Opening widths as shares of view width: on a 1080 px view, 0.65 and 0.45 give 702 px and 486
     * px.
     */
    public float percentWidthBig = 0.65f;
    public float percentWidthSmall = 0.45f;
    public float scaleCamera = 640f / 480f;
    /**
     * Moves the opening centre from 40% to 38% of the view height; its setter does not invalidate.
     */
    public boolean offsetOpen;
    public int bgColor = Color.WHITE;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF oval = new RectF();

    public EggView(Context context) {
        super(context);
    }

    public EggView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleCamera(float scaleCamera) {
        this.scaleCamera = scaleCamera;
        invalidate();
    }

    public void setOffsetOpen(boolean offsetOpen) {
        this.offsetOpen = offsetOpen;
    }

    public void setPercentWidthBig(float percentWidthBig) {
        this.percentWidthBig = percentWidthBig;
    }

    public void setPercentWidthSmall(float percentWidthSmall) {
        this.percentWidthSmall = percentWidthSmall;
    }

    public void setProgressCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string, such as
     * "red-ish", and bgColor keeps its old value then.
     */
    public void setBgColor(String color) {
        bgColor = Color.parseColor(color);
        invalidate();
    }

    public void setAnimationState(AnimState state) {
        animState = state;
        invalidate();
    }

    /** The state's entry: the outline fades in. */
    public void playStateAnimation() {
        // Cancelling first keeps two level animations from running together when states change
        // quickly.
        if (levelAnimator != null) {
            levelAnimator.cancel();
        }
        levelAnimator = ValueAnimator.ofFloat(0f, 1f);
        levelAnimator.setDuration(300L);
        levelAnimator.addUpdateListener(new EggLevelAnimListener(this));
        levelAnimator.start();
    }

    public void setGrowRatio(float growRatio) {
        this.growRatio = growRatio;
        invalidate();
    }

    /** Animates the progress outline to the ratio; a full outline tells the refresh callback. */
    public void setProgressRatio(float ratio) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Starts from the current progress, so the outline moves on from where it is; the target
        // is capped at 1, so a ratio of 1.4 animates to 1, while a negative ratio is not raised to
        // 0.
        progressAnimator = ValueAnimator.ofFloat(progress, Math.min(1f, ratio));
        progressAnimator.setDuration(100L);
        progressAnimator.addUpdateListener(new EggProgressAnimListener(this));
        progressAnimator.start();
        // Tests the uncapped ratio, so 1 or more triggers; the callback runs posted, after this
        // call returns, and each such call posts again.
        if (ratio >= 1f && refreshCallback != null) {
            post(new EggViewRefreshTask(this));
        }
    }

    public void cancelAnimations() {
        // Any animator that was never started is still null and is skipped.
        ValueAnimator[] animators = {breathAnimator, guideAnimator, progressAnimator, levelAnimator};
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    /** Opening width as a share of the view width, for the current state. */
    public float currentPercent() {
        switch (animState) {
            case FarMirror:
                return percentWidthSmall;
            case Moving:
                // With widths 0.45 and 0.65 and growRatio 0.5, the share is 0.45 + 0.2 × 0.5 =
                // 0.55.
                return percentWidthSmall + (percentWidthBig - percentWidthSmall) * growRatio;
            default:
                return percentWidthBig;
        }
    }

    public int getRadiusBig() {
        // Half the big width, truncated: 1080 × 0.65 / 2 gives 351 px; used for frame bounds
        // whatever the current state.
        return (int) (getWidth() * percentWidthBig / 2f);
    }

    public int getCenterYOrg() {
        // On a 2000 px tall view the centre is at 800 px, or 760 px with offsetOpen.
        return (int) (getHeight() * (offsetOpen ? 0.38f : 0.4f));
    }

    public int getCenterYBig() {
        return getCenterYOrg();
    }

    /** Top of the big opening: the egg is 1.25 times as tall as it is wide. */
    public int getEggFrameTop() {
        // With radius 351 and centre 800, 351 × 1.25 truncates to 438, so the top is 362 and the
        // bottom 1238, even while the drawn opening is still small.
        return getCenterYOrg() - (int) (getRadiusBig() * 1.25f);
    }

    public int getEggFrameBottom() {
        return getCenterYOrg() + (int) (getRadiusBig() * 1.25f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width follows the state, so the drawn egg can be smaller than the bounds getEggFrameTop
        // and getEggFrameBottom report.
        float radiusX = getWidth() * currentPercent() / 2f;
        float radiusY = radiusX * 1.25f;
        float centerX = getWidth() / 2f;
        float centerY = getCenterYOrg();
        oval.set(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY);
        path.reset();
        // Even-odd filling of the full rectangle plus the oval leaves the oval unpainted, which is
        // the hole the preview shows through.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addOval(oval, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke, converted by screen density on every draw.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4f);
        paint.setColor(Color.LTGRAY);
        // animationValue 255 and level 0.5 give alpha 127, as the cast truncates 127.5.
        paint.setAlpha((int) (animationValue * level));
        canvas.drawOval(oval, paint);
        if (progress > 0f || animState == AnimState.Finish) {
            // Looked up on each draw that shows the arc; id 0 falls back to green, and setColor
            // replaces the outline's alpha with the colour's own, so the arc does not pulse.
            int colorId = ResourceLookup.getInstance(getContext()).getId("livenessV5HomeProcessBarColor", "color");
            paint.setColor(colorId == 0 ? Color.GREEN : getResources().getColor(colorId));
            // Starts at -90°, the top, and sweeps clockwise: progress 0.25 draws a quarter, and
            // Finish always draws the full 360°.
            canvas.drawArc(oval, -90f, 360f * (animState == AnimState.Finish ? 1f : progress), false, paint);
        }
    }
}
