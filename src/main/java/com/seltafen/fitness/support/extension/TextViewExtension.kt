package com.seltafen.fitness.support.extension

import android.graphics.Color
import android.graphics.Paint
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat

/**
 * Converts all the links in the String passed to this function to a clickable href.
 * Works based on providing a link text and a click event
 *
 * @param links Pair of linkText and onClick event.
 */
fun TextView.makeLinks(@ColorInt linkColor: Int? = Color.BLACK, vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Collapsing the selection keeps the tapped link from staying highlighted; the
                // cast holds because the text is set as SPANNABLE below.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super is not called, so links get no default underline; a null color keeps the
                // paint's current color.
                if (linkColor != null) {
                    ds.color = linkColor
                }
            }
        }
        // Only the first occurrence is linked; link text missing from the view gives -1 and is
        // skipped.
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        if (startIndexOfLink == -1) continue
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * underline the textView
 */
fun TextView.underline() {
    this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}


/**
 * legacy html tag converter.
 */
fun TextView.loadTextAsHtml(value: String) {
    this.text = HtmlCompat.fromHtml(value,HtmlCompat.FROM_HTML_MODE_LEGACY)
}
