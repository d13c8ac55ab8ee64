/*
 * Builds one line of styled text from a leading phrase, a run of agreement names and an optional
 * trailing phrase, then shows it in the given TextView. init joins the three parts and greys the
 * leading and trailing phrases. It then attaches one clickable span to each agreement name, placed
 * by adding up the lengths of the names before it. Tapping a name goes to the listener set through
 * setOnClickListener if there is one, and otherwise opens UniversalLinksActivity with that
 * agreement's viewLink. The listener is read at tap time, so it may be set before or after init.
 */
package com.weldatix.app.jjyong.business.protocols

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.business.UniversalLinksActivity

/**
 * startNum is the offset where the first name span begins. Names are appended directly after
 * startDes, so the spans line up with the names only when startNum equals startDes.length. A null
 * textView means the text is built but shown nowhere.
 */
class ProtocolPresentation(
    private val context: Context,
    private val list: ArrayList<ResponseArrayBean.ResponseArrayModel>,
    private val startDes: String,
    private val startNum: Int,
    private val textView: TextView?,
    private val endDes: String
) {
    /**
     * Stays null until setOnClickListener is called; while it is null, taps fall back to launching
     * UniversalLinksActivity.
     */
    private var onClickListener: OnClickListener? = null

    /**
     * Worked example: startDes "Read " with startNum 5, names "Terms" and "Privacy", and endDes "
     * now" give "Read TermsPrivacy now" (21 chars). That text gets grey over 0–5, links over 5–10
     * and 10–17, and grey over 17–21. Any null agreementName makes the !! calls below throw
     * NullPointerException.
     */
    fun init() {
        val sb = SpannableStringBuilder()
        sb.append(startDes)
        // Names are appended back to back with no separator, so any spacing or punctuation must
        // already be inside the names or the two phrases.
        for (i in list.indices) {
            sb.append(list[i].agreementName)
        }
        if (endDes.isNotEmpty()) {
            sb.append(endDes)
        }

        // Two separate span objects are needed because attaching the same span instance to a
        // Spanned a second time moves it rather than adding a second range.
        val startGrey = ForegroundColorSpan(Color.parseColor("#888888"))
        val endGrey = ForegroundColorSpan(Color.parseColor("#888888"))

        // Greys the leading phrase from index 0 up to startNum; if startNum is larger than the
        // built text, setSpan throws IndexOutOfBoundsException.
        sb.setSpan(startGrey, 0, startNum, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // In every branch a name's start is startNum plus the lengths of all earlier names, and
        // its end is that start plus its own length. The branches differ only in how many entries
        // they write out, and the trailing grey range always starts where the last name ends.
        when (list.size) {
            // With no entries only the grey endDes follows startDes.
            0 -> if (endDes.isNotEmpty()) {
                sb.setSpan(endGrey, startNum, startNum + endDes.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // One entry: the link covers startNum up to startNum plus the name length.
            1 -> {
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // For one entry the grey trailing range starts exactly where the only name ends.
                if (endDes.isNotEmpty()) {
                    sb.setSpan(
                        endGrey,
                        startNum + list[0].agreementName!!.length,
                        startNum + list[0].agreementName!!.length + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Two entries: the second span begins where the first ends, so names of length 5 and 7
            // after startNum 5 give 5–10 and 10–17.
            2 -> {
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[1].viewLink, list[1].agreementNumber),
                    startNum + list[0].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                if (endDes.isNotEmpty()) {
                    sb.setSpan(
                        endGrey,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Three entries: the third span starts after the lengths of list[0] and list[1], e.g.
            // 5 + 7 + 5 = 17 for the lengths above plus startNum 5.
            3 -> {
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[1].viewLink, list[1].agreementNumber),
                    startNum + list[0].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[2].viewLink, list[2].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                if (endDes.isNotEmpty()) {
                    sb.setSpan(
                        endGrey,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            4 -> {
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[1].viewLink, list[1].agreementNumber),
                    startNum + list[0].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[2].viewLink, list[2].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[3].viewLink, list[3].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                if (endDes.isNotEmpty()) {
                    sb.setSpan(
                        endGrey,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Five entries follow the same running-sum pattern, with the fifth span starting after
            // the lengths of list[0] through list[3].
            5 -> {
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[1].viewLink, list[1].agreementNumber),
                    startNum + list[0].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[2].viewLink, list[2].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[3].viewLink, list[3].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[4].viewLink, list[4].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                if (endDes.isNotEmpty()) {
                    sb.setSpan(
                        endGrey,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Six entries: the sixth span starts after list[0] to list[4], and the grey trailing
            // range starts after all six names.
            6 -> {
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[1].viewLink, list[1].agreementNumber),
                    startNum + list[0].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[2].viewLink, list[2].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[3].viewLink, list[3].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[4].viewLink, list[4].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[5].viewLink, list[5].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + list[5].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The grey range for six entries begins at startNum plus the sum of all six name
                // lengths.
                if (endDes.isNotEmpty()) {
                    sb.setSpan(
                        endGrey,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + list[5].agreementName!!.length,
                        startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + list[5].agreementName!!.length + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            else -> {
                // Seven or more entries: list[0] through list[6] here, then each later name after
                // the one before it.
                sb.setSpan(
                    AgreementClick(list[0].viewLink, list[0].agreementNumber),
                    startNum,
                    startNum + list[0].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[1].viewLink, list[1].agreementNumber),
                    startNum + list[0].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[2].viewLink, list[2].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[3].viewLink, list[3].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[4].viewLink, list[4].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[5].viewLink, list[5].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + list[5].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    AgreementClick(list[6].viewLink, list[6].agreementNumber),
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + list[5].agreementName!!.length,
                    startNum + list[0].agreementName!!.length + list[1].agreementName!!.length + list[2].agreementName!!.length + list[3].agreementName!!.length + list[4].agreementName!!.length + list[5].agreementName!!.length + list[6].agreementName!!.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // For each entry from index 7 on, take(i) sums the lengths of every earlier name,
                // which is the same rule the fixed branches spell out term by term. For example,
                // if every name has length 4, entry 7 starts at startNum + 28 and ends at startNum
                // + 32.
                for (i in 7 until list.size) {
                    val from = startNum + list.take(i).sumOf { it.agreementName!!.length }
                    sb.setSpan(
                        AgreementClick(list[i].viewLink, list[i].agreementNumber),
                        from,
                        from + list[i].agreementName!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                // The grey endDes range is placed after the last name.
                if (endDes.isNotEmpty()) {
                    // Summing over the whole list puts the start at startNum plus all name
                    // lengths. When startNum matches startDes.length, that equals the combined
                    // length of startDes and the names.
                    sb.setSpan(
                        endGrey,
                        startNum + list.sumOf { it.agreementName!!.length },
                        startNum + list.sumOf { it.agreementName!!.length } + endDes.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        // With a null textView the ?. skips all view setup, and the built text is discarded.
        textView?.apply {
            // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod; without
            // it, tapping a name does nothing.
            movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight keeps a tapped name from getting a coloured background while
            // it is pressed.
            highlightColor = ResourcesCompat.getColor(context.resources, android.R.color.transparent, null)
            text = sb
        }
    }

    /**
     * Returns this so the call can be chained with construction and init; calling it again
     * replaces the earlier listener.
     */
    fun setOnClickListener(onClickListener: OnClickListener): ProtocolPresentation {
        this.onClickListener = onClickListener
        return this
    }

    /**
     * Declared inner so each span can read the outer context and the current onClickListener when
     * tapped. It keeps its own references to the entry's viewLink and agreementNumber, either of
     * which may be null.
     */
    private inner class AgreementClick(
            private val myLink: String?,
            private val myNumber: String?
    ) : ClickableSpan() {
        /**
         * Keeps the default link paint set up by super, then replaces the colour with a fixed blue
         * and turns off the underline, so names look like links without being underlined.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#1E6EED")
            ds.isUnderlineText = false
        }

        /**
         * Because let is inline, the return exits onClick itself. When a listener is set, only the
         * listener runs and no activity is started.
         */
        override fun onClick(v: View) {
            onClickListener?.let {
                it.onClick(myLink, myNumber)
                return
            }
            // Fallback path: opens UniversalLinksActivity with the entry's viewLink under the
            // extra key "url". A null link is still put into the intent.
            context.startActivity(
                    Intent(context, UniversalLinksActivity::class.java)
                            .apply {
                                putExtra("url", myLink)
                            })
        }
    }

    /**
     * Lets a caller take over tap handling. It receives the tapped entry's viewLink and
     * agreementNumber as captured when init created that span.
     */
    interface OnClickListener {
        fun onClick(viewLink: String?, agreementNumber: String?)
    }
}
