package com.weldatix.app.jjyong.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.weldatix.app.jjyong.R

/**
 * The code pad shown in a bottom sheet: layout_password with a close button, two description
 * lines (description1/2), the PasswordEditText and the resend link forgotPassword. The code is
 * typed with the system keyboard, which opens on the edit text when the pad is shown.
 */
class PayPasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    val close: View
    val forgotPassword: TextView
    val mPasswordEditText: PasswordEditText

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_password, this, true)
        close = findViewById(R.id.close)
        forgotPassword = findViewById(R.id.forgotPassword)
        mPasswordEditText = findViewById(R.id.passwordEdt)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mPasswordEditText.requestFocus()
        post {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mPasswordEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
