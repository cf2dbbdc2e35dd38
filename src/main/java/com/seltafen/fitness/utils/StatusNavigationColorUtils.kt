package com.seltafen.fitness.utils

import android.content.Context

import androidx.core.content.ContextCompat

import com.seltafen.fitness.R

/**
 * Each helper returns a nullable color int: null when the context is null, otherwise the resolved
 * color.
 */
fun Context?.getSummaryStatusColor() = this?.let {
    return ContextCompat.getColor(this, R.color.fd_highlight)
}

fun Context?.blackColor() = this?.let {
    return ContextCompat.getColor(this, R.color.black)
}

fun Context?.whiteColor() = this?.let {
    return ContextCompat.getColor(this, R.color.white)
}

fun Context?.backGroundGrey() = this?.let {
    return ContextCompat.getColor(this, R.color.background_gray)
}

fun Context?.lightGreyColor() = this?.let {
    return ContextCompat.getColor(this, R.color.colorPaleSkyBlue)
}

/**
 * Same color resource as getSummaryStatusColor; changing fd_highlight changes both.
 */
fun Context?.lightBlueColor() = this?.let {
    return ContextCompat.getColor(this, R.color.fd_highlight)
}

fun Context?.blueColor() = this?.let {
    return ContextCompat.getColor(this, R.color.water_blue)
}

fun Context?.weightCardColor() = this?.let {
    return ContextCompat.getColor(this, R.color.weight_card_start_color)
}

fun Context?.electricViolet() = this?.let {
    return ContextCompat.getColor(this, R.color.electric_violet)
}

fun Context?.lavender() = this?.let {
    return ContextCompat.getColor(this, R.color.lavender)
}

fun Context?.offWhiteColor() = this?.let {
    return ContextCompat.getColor(this, R.color.off_white)
}

fun Context?.startWorkoutBottom() = this?.let {
    return ContextCompat.getColor(this, R.color.start_workout_view_color)
}

fun Context?.pausedFragStartColor() = this?.let {
    return ContextCompat.getColor(this, R.color.black_70)
}

fun Context?.orange() = this?.let {
    return ContextCompat.getColor(this, R.color.orange)
}
