/*
 * Draws a pill-shaped toggle directly on its canvas and keeps one piece of state, isOpened, whose
 * setter only triggers a redraw. Construction reads the colours, the shadow flag, the aspect ratio
 * and the initial state from the SwitchView styleable, with built-in defaults for any that are
 * missing. A tap reaches performClick, which flips the state and then notifies the listener. Press
 * changes reach drawableStateChanged, which only schedules a redraw so that onDraw can choose the
 * darker shade. onMeasure takes a default width in dp and derives the height from it unless the
 * parent fixes the height.
 */
package com.weldatix.app.jjyong.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.weldatix.app.jjyong.R

/**
 * An on/off switch: a rounded track in primaryColor when opened or offColor when not (the Dark
 * variants while pressed) with a white knob at the right or left end. Unless set exactly, its
 * height is its width times ratioAspect. A tap flips isOpened and tells the
 * OnStateChangedListener; setting isOpened in code does not.
 */
class SwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * The single-method interface lets Kotlin callers pass a lambda, and the value it receives is
     * the state after the flip.
     */
    fun interface OnStateChangedListener {
        fun onStateChanged(view: SwitchView, isOpened: Boolean)
    }

    private val primaryColor: Int
    private val primaryColorDark: Int
    private val offColor: Int
    private val offColorDark: Int
    private val shadowColor: Int
    private val hasShadow: Boolean
    private val ratioAspect: Float
    /**
     * The track and the knob share this paint, so the knob's shadow layer has to be cleared before
     * the next track is drawn.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var listener: OnStateChangedListener? = null

    var isOpened: Boolean = false
        set(value) {
            field = value
            // Only a redraw happens here and no listener is called, so changes made in code stay
            // silent.
            invalidate()
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, defStyleAttr, 0)
        primaryColor = a.getColor(R.styleable.SwitchView_primaryColor, Color.parseColor("#3B5BF1"))
        primaryColorDark = a.getColor(R.styleable.SwitchView_primaryColorDark, Color.parseColor("#2A44C0"))
        offColor = a.getColor(R.styleable.SwitchView_offColor, Color.parseColor("#E3E3E3"))
        offColorDark = a.getColor(R.styleable.SwitchView_offColorDark, Color.parseColor("#BFBFBF"))
        shadowColor = a.getColor(R.styleable.SwitchView_shadowColor, Color.parseColor("#33000000"))
        hasShadow = a.getBoolean(R.styleable.SwitchView_hasShadow, true)
        ratioAspect = a.getFloat(R.styleable.SwitchView_ratioAspect, 0.6f)
        // This goes through the setter, so invalidate already runs during construction.
        isOpened = a.getBoolean(R.styleable.SwitchView_isOpened, false)
        a.recycle()
        // A view that is not clickable does not take taps, so without this performClick would
        // never run.
        isClickable = true
        // A shadow layer on shapes is drawn reliably only on a software layer, so the view leaves
        // hardware drawing only when a shadow is wanted.
        if (hasShadow) setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        // The state flips before the listener runs, so the listener sees the new value; super then
        // fires any OnClickListener.
        isOpened = !isOpened
        listener?.onStateChanged(this, isOpened)
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted width is 50 dp in pixels, which resolveSize keeps under EXACTLY or caps under
        // AT_MOST; at density 2 that is 100 px, and the height becomes 60 px with the 0.6 ratio.
        val width = resolveSize((50 * resources.displayMetrics.density).toInt(), widthMeasureSpec)
        // Under AT_MOST or UNSPECIFIED the parent's height limit is ignored and the height follows
        // the width.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            (width * ratioAspect).toInt()
        }
        setMeasuredDimension(width, height)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // The pressed state picks the track colour in onDraw, so every drawable-state change needs
        // a fresh draw.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // This removes the shadow left from the previous frame's knob, so the track is drawn
        // without one.
        paint.clearShadowLayer()
        paint.color = when {
            isOpened && isPressed -> primaryColorDark
            isOpened -> primaryColor
            isPressed -> offColorDark
            else -> offColor
        }
        rect.set(0f, 0f, w, h)
        // A corner radius of half the height gives the track semicircular ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint)

        // When h is 60, inset is 4.8 and the knob radius is 25.2, and the shadow has a 4.8 blur
        // offset 2.4 downward.
        val inset = h * 0.08f
        val radius = h / 2 - inset
        if (hasShadow) paint.setShadowLayer(inset, 0f, inset / 2, shadowColor)
        paint.color = Color.WHITE
        // The centre sits h/2 in from the chosen end, so the knob is concentric with that rounded
        // end of the track.
        canvas.drawCircle(if (isOpened) w - h / 2 else h / 2, h / 2, radius, paint)
    }
}
