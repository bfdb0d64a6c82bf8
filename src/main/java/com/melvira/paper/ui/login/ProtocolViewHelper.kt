/*
 * Turns three fixed string resources into text with two tappable links each and puts the result
 * into a given TextView. Each method builds a SpannableString, adds color and ClickableSpan ranges
 * at hard-coded character offsets, then sets the highlight color, the text and the movement method
 * on the view. In every method the first link jumps through JumpManager to the USE_PROTOCOL string
 * and the second to the PRIVACY_PROTOCOL string.
 */
package com.melvira.paper.ui.login

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.common.getColorK
import com.melvira.paper.common.getStringK
import com.melvira.paper.jump.JumpManager

// Span offsets are fixed to where the links sit in the corresponding string resources.
object ProtocolViewHelper {

    /**
     * The second link runs from index 14 to one character before the end. For a 20-character
     * string it covers indices 14 to 18, so the last character stays plain.
     */
    fun showView(protocolTv: TextView) {
        val text = R.string.user_protocol.getStringK()
        val spannableString = SpannableString(text)
        val colorSpan = ForegroundColorSpan(R.color.color_0079FF.getColorK())
        // setSpan throws IndexOutOfBoundsException if an end offset is past the text length, so
        // the resource must be at least 11 characters long here.
        spannableString.setSpan(colorSpan, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // The super call applies the paint's link color and underline. The two lines after
                // it then force the blue color and remove the underline, so the link text is drawn
                // blue even without a separate color span.
                super.updateDrawState(ds)
                ds.color = R.color.color_0079FF.getColorK()
                ds.isUnderlineText = false
            }

            // onClick fires only because the movement method set at the end of this method sends
            // touches to the spans.
            override fun onClick(widget: View) {
                JumpManager.jump(R.string.USE_PROTOCOL.getStringK())
            }
        }, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(colorSpan, 14, text.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = R.color.color_0079FF.getColorK()
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                JumpManager.jump(R.string.PRIVACY_PROTOCOL.getStringK())
            }
        }, 14, text.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight stops the view from painting a colored block over a link while
        // it is pressed.
        protocolTv.highlightColor = Color.TRANSPARENT
        protocolTv.text = spannableString
        // Without LinkMovementMethod the ClickableSpans would draw but never receive clicks.
        protocolTv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Both links are at the ends of the string. The first starts at index 0, and the second covers
     * the last four characters. For a 30-character string that is indices 26 to 29.
     */
    fun showViewProtocol(protocolTv: TextView) {
        val text = R.string.user_agreement.getStringK()
        val spannableString = SpannableString(text)
        val colorSpan = ForegroundColorSpan(R.color.color_0079FF.getColorK())
        spannableString.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = R.color.color_0079FF.getColorK()
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                JumpManager.jump(R.string.USE_PROTOCOL.getStringK())
            }
        }, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Offsets taken from text.length keep this range on the last four characters whatever the
        // string's length, but they need at least four characters.
        spannableString.setSpan(colorSpan, text.length - 4, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = R.color.color_0079FF.getColorK()
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                JumpManager.jump(R.string.PRIVACY_PROTOCOL.getStringK())
            }
        }, text.length - 4, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        protocolTv.highlightColor = Color.TRANSPARENT
        protocolTv.text = spannableString
        protocolTv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Both link ranges are absolute, at 61 to 64 and 68 to 71. The first_agreement text must be at
     * least 72 characters long, and the offsets must change whenever its wording does.
     */
    fun showFirstAgreeMessage(textView: TextView) {
        val text = R.string.first_agreement.getStringK()
        val spannableString = SpannableString(text)
        val colorSpan = ForegroundColorSpan(R.color.color_0079FF.getColorK())
        spannableString.setSpan(colorSpan, 61, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = R.color.color_0079FF.getColorK()
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                JumpManager.jump(R.string.USE_PROTOCOL.getStringK())
            }
        }, 61, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(colorSpan, 68, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = R.color.color_0079FF.getColorK()
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                JumpManager.jump(R.string.PRIVACY_PROTOCOL.getStringK())
            }
        }, 68, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.highlightColor = Color.TRANSPARENT
        textView.text = spannableString
        textView.movementMethod = LinkMovementMethod.getInstance()

    }
}
