package com.seltafen.fitness.ui.extension

/**
 * Same as [Double.spannablePercentText], for callers passing the value as an argument.
 */
fun spannablePercentText(value: Double, bulletString: String): CharSequence = value.spannablePercentText(bulletString)
