package com.seltafen.fitness.support.extension

/**
 * Same as [Number.format], for callers passing the number as an argument.
 */
fun format(number: Number): String = number.format()

/**
 * Same as [Double.format], for callers passing the value as an argument.
 */
fun format(value: Double, decimals: Int): String = value.format(decimals)

/**
 * Same as [String.localeDouble], for callers passing the text as an argument.
 */
fun localeDouble(text: String): Double = text.localeDouble()

/**
 * Same as [Double.addSeparator], for callers passing the value as an argument.
 */
fun addSeparator(value: Double): String = value.addSeparator()
