package com.seltafen.fitness.support.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The date formatted with [format] in the device's zone; "" for no date.
 */
fun Date?.getTimeInFormat(format: String): String =
    this?.let { SimpleDateFormat(format, Locale.getDefault()).format(it) } ?: ""

/**
 * The date as an ISO 8601 string in UTC, e.g. "2024-01-05T10:20:30.000Z".
 */
fun Date.toISOString(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(this)

/**
 * Seconds shown as a chronometer does: "mm:ss", or "h:mm:ss" from an hour on.
 */
fun Int.toChronometerTimeString(): String {
    // For example, 125 gives "02:05" and 3725 gives "1:02:05".
    val hours = this / 3600
    val minutes = (this % 3600) / 60
    val seconds = this % 60
    return if (hours > 0) String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}

/**
 * The value is narrowed to Int before formatting, so it must hold seconds.
 */
fun Long.toChronometerTimeString(): String = toInt().toChronometerTimeString()

/**
 * This value as a percentage of [total]; 0 when the total is 0.
 */
fun Double.percentage(total: Double): Double = if (total == 0.0) 0.0 else this * 100.0 / total
