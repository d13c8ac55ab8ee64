package com.weldatix.app.jjyong.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import com.weldatix.app.jjyong.R

/**
 * An EditText for a fixed-length code: it draws passwordNumber boxes in one rounded frame and a
 * dot in each box that holds a digit, instead of the text. When the last box is filled the
 * PasswordFullListener receives the whole code.
 */
@SuppressLint("AppCompatCustomView")
class PasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : EditText(context, attrs, defStyleAttr) {

    fun interface PasswordFullListener {
        fun passwordFull(password: String)
    }

    private val passwordNumber: Int
    private val passwordColor: Int
    private val passwordRadius: Float
    private val bgColor: Int
    private val bgSize: Float
    private val bgCorner: Float
    private val divisionLineColor: Int
    private val divisionLineSize: Float
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var passwordFullListener: PasswordFullListener? = null

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText)
        passwordNumber = a.getInt(R.styleable.PasswordEditText_passwordNumber, 6)
        passwordColor = a.getColor(R.styleable.PasswordEditText_passwordColor, Color.BLACK)
        passwordRadius = a.getDimension(R.styleable.PasswordEditText_passwordRadius, 5 * density)
        bgColor = a.getColor(R.styleable.PasswordEditText_bgColor, Color.parseColor("#C8C8C8"))
        bgSize = a.getDimension(R.styleable.PasswordEditText_bgSize, density)
        bgCorner = a.getDimension(R.styleable.PasswordEditText_bgCorner, 4 * density)
        divisionLineColor = a.getColor(R.styleable.PasswordEditText_divisionLineColor, bgColor)
        divisionLineSize = a.getDimension(R.styleable.PasswordEditText_divisionLineSize, density)
        a.recycle()

        background = null
        isCursorVisible = false
        isLongClickable = false
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(passwordNumber))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                invalidate()
                if (s != null && s.length == passwordNumber) {
                    passwordFullListener?.passwordFull(s.toString())
                }
            }
        })
    }

    fun setPasswordFullListener(listener: PasswordFullListener?) {
        passwordFullListener = listener
    }

    // The text itself is not drawn, only the frame, the division lines and one dot per digit.
    override fun onDraw(canvas: Canvas) {
        val boxWidth = width.toFloat() / passwordNumber
        paint.style = Paint.Style.STROKE
        paint.color = bgColor
        paint.strokeWidth = bgSize
        rect.set(bgSize / 2, bgSize / 2, width - bgSize / 2, height - bgSize / 2)
        canvas.drawRoundRect(rect, bgCorner, bgCorner, paint)

        paint.color = divisionLineColor
        paint.strokeWidth = divisionLineSize
        for (i in 1 until passwordNumber) {
            canvas.drawLine(boxWidth * i, bgSize, boxWidth * i, height - bgSize, paint)
        }

        paint.style = Paint.Style.FILL
        paint.color = passwordColor
        for (i in 0 until (text?.length ?: 0)) {
            canvas.drawCircle(boxWidth * i + boxWidth / 2, height / 2f, passwordRadius, paint)
        }
    }
}
