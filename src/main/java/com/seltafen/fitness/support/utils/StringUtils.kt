/*
 * String helpers that build uppercase initials from space-separated words, plus SpannableString
 * styling helpers that return the same instance for chaining.
 */
package com.seltafen.fitness.support.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import java.util.Locale

/**
 * Takes the first character of each space-split word, and firstOrNull drops empty pieces from
 * repeated spaces. For example, "red green blue" gives "RGB", and "RG" with maxLimit 2. An empty
 * string gives "".
 */
fun String.initials(maxLimit: Int = 3): String {
    return this.split(' ')
        .mapNotNull { it.firstOrNull()?.toString() }
        .takeIf { it.isNotEmpty() }
        ?.reduce { acc, s -> acc + s }
        ?.uppercase(Locale.getDefault())
        ?.take(maxLimit)
        ?: ""
}

fun String.firstAndLastInitials(): String {
    if (this.isEmpty())
        return this
    val words = this.split(' ')
    if (words.size == 1)
        // With a single word, the first two letters are used, so "yoga" gives "YO" and "y" gives
        // "Y".
        return if (words[0].length > 1)
            "${words[0][0].uppercaseChar()}${words[0][1].uppercaseChar()}"
        else
            "${words[0][0].uppercaseChar()}"
    // With several words, only the first and last initials are kept, so "red green blue" gives
    // "RB".
    return words.mapNotNull { it.firstOrNull()?.toString() }
        .takeIf { it.isNotEmpty() }
        ?.reduce { acc, s -> acc + s }
        ?.uppercase(Locale.getDefault())
        ?.let {
            "${it.first()}${it.last()}"
        } ?: ""
}

fun String.toSpannableString() = SpannableString(this)

/**
 * With SPAN_INCLUSIVE_EXCLUSIVE, end is exclusive and text inserted at start joins the span.
 */
fun SpannableString.setStyle(style: Int, start: Int, end: Int): SpannableString {
    this.setSpan(StyleSpan(style), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
fun SpannableString.setFontSize(relativeSize: Float, start: Int, end: Int): SpannableString {
    this.setSpan(RelativeSizeSpan(relativeSize), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
