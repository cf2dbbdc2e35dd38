/*
 * Text span that replaces the paint's typeface with the given Typeface for both drawing and
 * measuring, so widths match what is drawn, and imitates bold or italic when the old typeface had
 * that style but the new one lacks it.
 */
package com.seltafen.fitness.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) :
    TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle: Int = paint.typeface?.style ?: 0
        // Keeps only the style bits the old typeface had and the new one lacks; e.g. old
        // BOLD_ITALIC (3) with new ITALIC (2) gives 3 and not 2, which is 1, so only fake bold is
        // set.
        val fakeStyle = oldStyle and tf.style.inv()
        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fakeStyle and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }
}
