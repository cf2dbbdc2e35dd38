/*
 * Resolves app color resources to ARGB ints through ContextCompat.getColor, as extensions on a
 * nullable Context. A null receiver returns null instead of a color, so callers must handle Int?.
 */
package com.seltafen.fitness.utils

import android.content.Context

import androidx.core.content.ContextCompat

import com.seltafen.fitness.R

/**
 * The return inside the inline let exits the whole function, so a non-null Context yields the
 * resolved color.
 */
fun Context?.getSummaryStatusColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.fd_highlight)
}

fun Context?.blackColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.black)
}

fun Context?.whiteColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.white)
}

fun Context?.backGroundGrey(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.background_gray)
}

fun Context?.lightGreyColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.colorPaleSkyBlue)
}

/**
 * Resolves the same fd_highlight resource as getSummaryStatusColor, so both return the same value.
 */
fun Context?.lightBlueColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.fd_highlight)
}

fun Context?.blueColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.water_blue)
}

fun Context?.weightCardColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.weight_card_start_color)
}

fun Context?.electricViolet(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.electric_violet)
}

fun Context?.lavender(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.lavender)
}

fun Context?.offWhiteColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.off_white)
}

fun Context?.startWorkoutBottom(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.start_workout_view_color)
}

fun Context?.pausedFragStartColor(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.black_70)
}

/**
 * Like every function here, this returns null when it is called on a null Context.
 */
fun Context?.orange(): Int? = this?.let {
    return ContextCompat.getColor(this, R.color.orange)
}
