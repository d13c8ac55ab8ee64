/*
 * Shows a short, centred toast whose view is inflated from layout_toast, with the message placed
 * in tv_toast.
 */
package com.weldatix.app.jjyong.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.weldatix.app.jjyong.R

class MyToast (context: Context) : Toast(context) {
    private val context: Context

    init {
        this.context = context
    }

    fun showToast(msg: String?) {
        // A null or empty message shows nothing.
        if (!msg.isNullOrEmpty()) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.layout_toast, null)

            val tvMsg: TextView = view.findViewById(R.id.tv_toast)
            tvMsg.setText(msg)

            // A separate Toast is built and shown here, so calling cancel() on the MyToast object
            // does not dismiss this one.
            val toast: Toast = Toast(context)
            toast.setView(view)
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
