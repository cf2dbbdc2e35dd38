/*
 * Provides independent String extensions for the UI layer that share no state: converting numeric
 * text between unit systems, parsing ISO-style timestamps into Date, picking a translation for the
 * device language, and bolding the numbers in a sentence with a custom typeface.
 */
package com.seltafen.fitness.ui.extension

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.repository.util.UnitUtils
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Parses the text with localeDouble, then hands the number and the target mapping to UnitUtils.
 */
fun String.toRequiredUnit(unitModel: UnitUtils.UnitMap):Double =  UnitUtils.toRequiredUnit(this.localeDouble(), unitModel)

/**
 * Uses the same parsing as toRequiredUnit, but asks UnitUtils for the metric value instead.
 */
fun String.toMetricUnit(unitModel: UnitUtils.UnitMap):Double =  UnitUtils.toMetricUnit(this.localeDouble(), unitModel)

fun String.convertISODate(): Date {
    val cal = Calendar.getInstance()
    // For example, "2021-03-04T05:06:07.890Z" becomes "2021-03-04T05:06:07.890-0000" before it
    // reaches the first pattern.
    try {
        // A trailing Z is turned into a numeric zone offset before parsing
        cal.time = DateHelper.getDate(this.replace("Z\$".toRegex(), "-0000"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    } catch (e: Exception) {
        // Second attempt handles timestamps without milliseconds, e.g. "2020-01-01T10:00:00+0530".
        try {
            // The inner catch discards this failure too, so a caller can't tell a parse error from
            // a timestamp equal to now.
            cal.time = DateHelper.getDate(this.replace("Z\$".toRegex(), "-0000"), "yyyy-MM-dd'T'HH:mm:ssZ")
        } catch (e: Exception) {
        }
    }
    // If both parses fail, the current time is returned instead of an error.
    return cal.time

}

fun String.convertISOZoneDate(): Date {
    val cal = Calendar.getInstance()

    // Unlike convertISODate, a trailing Z is not rewritten and parse failures are not caught here.
    cal.time = DateHelper.getDate(this, "yyyy-MM-dd'T'HH:mm:ssZ")

    return cal.time

}

fun String.localized(locales: Map<String, String>?): String {
    val languageCode = Locale.getDefault().language
    // Keyed by bare language code such as "en"; a missing map or entry returns the string
    // unchanged.
    return locales?.get(languageCode) ?: this
}

fun String.toNumberBold(typeFace: Typeface): CharSequence {
    val boldedText = SpannableString(this)
    // Only space-separated tokens are tested, so "5min", "5," or "2.5" do not parse as Int and
    // stay unbolded.
    this.split(" ").forEachIndexed { index, element ->
        element.toIntOrNull()?.let {
            // indexOf finds the first occurrence, so in "5 of 15" the token "15" bolds the "15"
            // but a repeated "5" rebolds the first "5" only.
            boldedText.setSpan(CustomTypefaceSpan("", typeFace), this.indexOf(it.toString()),
                this.indexOf(it.toString()) + it.toString().length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // A leading "<" token, as in "< 5 min", is bolded along with the number.
        if (index == 0 && element == "<") {
            // In "< 5 min", "<" is bolded at offsets 0 to 1 and "5" at 2 to 3. The index check
            // keeps a later "<" from being matched.
            boldedText.setSpan(
                CustomTypefaceSpan("", typeFace), this.indexOf(element),
                this.indexOf(element) + element.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

    }
    return boldedText
}
