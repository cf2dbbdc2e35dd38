/*
 * Parses ISO-style timestamps into Date, and picks a value by the default locale's language code,
 * falling back to the receiver.
 */
package com.seltafen.repository.extension

import com.seltafen.fitness.support.helper.DateHelper
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun String.convertISODate(): Date {
    val cal: Calendar = Calendar.getInstance()
    try {
        // A trailing Z becomes -0000, so "…05.678Z" reads as "…05.678-0000", the numeric offset
        // the Z pattern letter expects.
        val zdate = this.replace("Z\$".toRegex(), "-0000")
        cal.time = DateHelper.getDate(zdate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")

    } catch (e: Exception) {
        try {
            // The fallback has no milliseconds and parses the unchanged string.
            cal.time = DateHelper.getDate(this, "yyyy-MM-dd'T'HH:mm:ssZ")

        } catch (e: Exception) {

        }
        // If neither format parses, the current time is returned.
    }

    return cal.time
}


fun String.convertISOZoneDate(): Date {
    val cal = Calendar.getInstance()

    // There is no fallback here: any exception from DateHelper.getDate reaches the caller.
    cal.time = DateHelper.getDate(this, "yyyy-MM-dd'T'HH:mm:ssZ")
    return cal.time
}

fun String.localized(locales: Map<String, String>?): String {
    val locale = Locale.getDefault()
    val lang = locale.language

    var value = this

    // A null map or a missing language keeps the receiver; e.g. language "de" with {"de" to
    // "Hallo"} gives "Hallo".
    locales?.get(lang)?.let { localeValue ->
        value = localeValue
    }

    return value
}

fun <T> T.localized(locales: Map<String, T>?): T {
    val locale = Locale.getDefault()
    val lang = locale.language

    var value = this

    locales?.get(lang)?.let { localeValue ->
        value = localeValue
    }

    return value
}
