package com.weldatix.app.jjyong.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * A LinearLayout that can shut out touches while a request is running: after setNoClick(true) it
 * takes every touch itself, so none of its children are clicked, until setNoClick(false).
 */
class NoClickLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var noClick = false

    fun setNoClick(noClick: Boolean) {
        this.noClick = noClick
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return noClick || super.onInterceptTouchEvent(ev)
    }

    // While blocked the touch is consumed here and goes no further.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return noClick || super.onTouchEvent(event)
    }
}
