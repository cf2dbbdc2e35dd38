/*
 * An open ClickableSpan that draws its text black, underlined only when isUnderline is true;
 * onClick is empty, so a subclass has to supply the click action.
 */
package com.seltafen.fitness.ui

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

open class CustomSpannable(val context: Context, private val isUnderline: Boolean) :
    ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = isUnderline
        ds.color = ContextCompat.getColor(context, android.R.color.black)
    }

    override fun onClick(widget: View) {
    }
}
