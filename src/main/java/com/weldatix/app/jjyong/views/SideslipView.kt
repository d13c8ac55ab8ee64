package com.weldatix.app.jjyong.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.weldatix.app.jjyong.R
import kotlin.math.abs

/**
 * A swipe-menu row: the first child is the content and fills the width, the second is the menu,
 * laid out beside it and revealed by a horizontal drag (attrs of SwipeMenuLayout: leftSwipe, a
 * left drag opens a menu on the right, else a right drag one on the left; swipeEnable; ios, a
 * touch that closes another open row does nothing else). One row is open at a time.
 */
class SideslipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    private val ios: Boolean
    private val leftSwipe: Boolean
    private val swipeEnable: Boolean
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private var animator: ValueAnimator? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0)
        ios = a.getBoolean(R.styleable.SwipeMenuLayout_ios, true)
        leftSwipe = a.getBoolean(R.styleable.SwipeMenuLayout_leftSwipe, true)
        swipeEnable = a.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val content = getChildAt(0)
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val clp = content.layoutParams as MarginLayoutParams
        val contentHeight = content.measuredHeight + clp.topMargin + clp.bottomMargin
        menuWidth = 0
        if (childCount > 1) {
            // The menu takes its own width and the content's height.
            val menu = getChildAt(1)
            val mlp = menu.layoutParams as MarginLayoutParams
            menu.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, mlp.width),
                MeasureSpec.makeMeasureSpec(
                    (contentHeight - mlp.topMargin - mlp.bottomMargin).coerceAtLeast(0),
                    MeasureSpec.EXACTLY
                )
            )
            menuWidth = menu.measuredWidth + mlp.leftMargin + mlp.rightMargin
        }
        setMeasuredDimension(
            resolveSize(content.measuredWidth + clp.leftMargin + clp.rightMargin + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return
        val content = getChildAt(0)
        val clp = content.layoutParams as MarginLayoutParams
        val left = paddingLeft + clp.leftMargin
        val top = paddingTop + clp.topMargin
        content.layout(left, top, left + content.measuredWidth, top + content.measuredHeight)
        if (childCount > 1) {
            val menu = getChildAt(1)
            val mlp = menu.layoutParams as MarginLayoutParams
            val menuLeft = if (leftSwipe) {
                content.right + clp.rightMargin + mlp.leftMargin
            } else {
                content.left - clp.leftMargin - mlp.rightMargin - menu.measuredWidth
            }
            val menuTop = paddingTop + mlp.topMargin
            menu.layout(menuLeft, menuTop, menuLeft + menu.measuredWidth, menuTop + menu.measuredHeight)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val open = openView
            if (open != null && open !== this) {
                open.smoothClose()
                if (ios) return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (startDrag(ev)) return true
            // A tap on the content of an open row closes it instead of clicking the content.
            MotionEvent.ACTION_UP -> if (scrollX != 0 && onContent(ev)) {
                smoothClose()
                return true
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) startDrag(ev)
                if (dragging) {
                    scrollTo(clamp(scrollX + (lastX - ev.x).toInt()), 0)
                    lastX = ev.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    if (abs(scrollX) > menuWidth / 2) smoothExpand() else smoothClose()
                } else if (ev.actionMasked == MotionEvent.ACTION_UP && scrollX != 0) {
                    smoothClose()
                }
                dragging = false
            }
        }
        return true
    }

    /** Starts a drag once the finger has moved further sideways than the slop and than down. */
    private fun startDrag(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        if (swipeEnable && menuWidth > 0 && abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
            dragging = true
            lastX = ev.x
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return dragging
    }

    private fun onContent(ev: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        val x = ev.x + scrollX
        return x >= content.left && x < content.right
    }

    private fun clamp(x: Int): Int =
        if (leftSwipe) x.coerceIn(0, menuWidth) else x.coerceIn(-menuWidth, 0)

    /** Slides the menu fully open. */
    fun smoothExpand() {
        openView = this
        animateTo(if (leftSwipe) menuWidth else -menuWidth)
    }

    /** Slides the row closed. */
    fun smoothClose() {
        if (openView === this) openView = null
        animateTo(0)
    }

    /** Closes the row at once, without animation. */
    fun quickClose() {
        if (openView === this) openView = null
        animator?.cancel()
        scrollTo(0, 0)
    }

    private fun animateTo(target: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, target).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    // A recycled row comes back closed.
    override fun onDetachedFromWindow() {
        quickClose()
        super.onDetachedFromWindow()
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {
        /** The row whose menu is open, if any. */
        private var openView: SideslipView? = null
    }
}
