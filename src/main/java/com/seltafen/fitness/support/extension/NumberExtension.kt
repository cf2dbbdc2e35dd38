package com.seltafen.fitness.support.extension

import com.seltafen.fitness.support.utils.NumberFormatter
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

fun Number.roundTo(numFractionDigits: Int): String {
    // Builds a zero-padded integer format, e.g. 3 gives "%03d", so 7 becomes "007".
    val formatString = String.format("%%0%dd", numFractionDigits)
    return String.format(formatString, this)
}


/**
 * Formats the number using [NumberFormatter].
 *
 * @return string value
 */
fun Number.format() = NumberFormatter.formatNumber(toDouble())

/**
 * Round off the double numerical value to number of decimal points.
 *
 * @param decimals number of decimals to be round off.
 */
infix fun Double.format(decimals: Int): String {
    var value = this
    if (decimals == 0) {
        // DecimalFormat defaults to HALF_EVEN, so rounding first makes 2.5 give "3" rather than
        // "2".
        value = this.roundToInt().toDouble()
    }
    // For 2 decimals the pattern is "#.##": 1.456 gives "1.46" and 1.0 gives "1".
    return try {
        DecimalFormat(
            "#" + if (decimals != 0) "." + "#".repeat(decimals) else "",
            DecimalFormatSymbols.getInstance(Locale.getDefault())
        ).format(value)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Round off the double numerical value to a String of the value of n decimal places.
 * @param decimalPlaces number of decimals to be round off.
 */
fun Double.format(decimalPlaces: Int, roundingMode: RoundingMode): String {
    // With 0 places roundingMode is not applied; roundToInt rounds halves up.
    if (decimalPlaces == 0) {
        return roundToInt().toString()
    }

    return try {
        // The "0." pattern keeps the leading zero, e.g. 0.456 at 2 places gives "0.46".
        val formatter = DecimalFormat(
            "0." + "#".repeat(decimalPlaces),
            DecimalFormatSymbols.getInstance(Locale.getDefault())
        )
        formatter.roundingMode = roundingMode
        formatter.format(this)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Round off the float numerical value to a String of the value of n decimal places.
 * @param decimalPlaces number of decimals to be round off.
 */
fun Float.format(decimalPlaces: Int, roundingMode: RoundingMode): String {
    if (decimalPlaces == 0) {
        return roundToInt().toString()
    }

    return try {
        val formatter = DecimalFormat(
            "0." + "#".repeat(decimalPlaces),
            DecimalFormatSymbols.getInstance(Locale.getDefault())
        )
        formatter.roundingMode = roundingMode
        formatter.format(this)
    } catch (e: Exception) {
        ""
    }
}

fun String.localeDouble(): Double {
    if (trim().isEmpty()) return 0.0
    return try {
        // Separators follow the default locale: "1,5" is 1.5 in a German locale but 15 in an
        // English one. Text that cannot be parsed gives 0.0.
        DecimalFormat.getInstance(Locale.getDefault()).parse(this)?.toDouble() ?: 0.0
    } catch (e: Exception) {
        return 0.0
    }
}

/**
 * Overflow also throws NumberFormatException, so "3000000000" returns fallback.
 */
fun String.toSafeInt(fallback: Int = 0): Int = try {
    this.toInt()
} catch (e: NumberFormatException) {
    fallback
}

fun String.toSafeLong(fallback: Long = 0): Long = try {
    this.toLong()
} catch (e: NumberFormatException) {
    fallback
}

fun Double.addSeparator(): String =
    NumberFormat.getNumberInstance(Locale.getDefault()).format(this)


fun Double.toDecimalOrIntString(numFractionDigits: Int = 2): String {
    val intValue = this.toInt()
    // toInt truncates, so the equality only holds for whole values: 3.0 gives "3" and 3.456 gives
    // "3.46".
    return if (intValue.toDouble() == this) {
        intValue.toString()
    } else {
        this.format(numFractionDigits,RoundingMode.HALF_UP)
    }
}

fun Double.roundToDecimalForth(): Double {
    // Rounds to the nearest quarter: 2.3 * 4 = 9.2 rounds to 9, which gives 2.25.
    return (Math.round(this*4.0)).toDouble()/4.0
}

/**
 * Converts a number to its string representation, using 'k' for values in thousands.
 *
 * This function handles various number ranges, providing a more readable format
 * for larger numbers in addition to standard string representation:
 *
 * - **Numbers between 0 and 999:**  Returned as-is.
 * - **Numbers between 1000 and 9999:** Shown in thousands with up to two decimal places and abbreviated with 'k'
 *   (e.g., 1234 becomes "1.23k").
 * - **Numbers between 10000 and 99999:** Shown in thousands with up to one decimal place and abbreviated with 'k'
 *   (e.g., 12345 becomes "12.3k").
 * - **All other numbers (100000 and above, or negative):** Shown in thousands with up to one decimal place
 *   and abbreviated with 'k' (e.g., 123456 becomes "123.5k").
 *
 * @return The string representation of the number, rounded and abbreviated as needed.
 */
fun Int.stringifyToThousands(): String {
    return when {
        // Negative values fall to the else branch, e.g. -1500 gives "-1.5k".
        this in 0..999 -> this.toString()
        this in 1000..9999 -> "${(this / 1000.0).format(2)}k"
        this in 10000..99999 -> "${(this / 1000.0).format(1)}k"
        else -> "${(this / 1000.0).format(1)}k"

    }
}


/**
 * Formats a Double value to a String, decimal with two decimal digit if exist otherwise value.
 *
 * @receiver The Double value to be formatted.
 * @return The String representation of the Double value.
 */
fun Double.toDoubleOrInt() : String {
    val text = if (this.toString().endsWith(".0")) {
        // Strips the trailing ".0", so 5.0 gives "5".
        this.toString().replace(".0","")
    } else {
        this.format(2)
    }

    return text ?: ""
}


/**
 * convert Number to Comma readable String.
 * like Integer 100000 -> String(100,000)
 */
fun Number.toCommaReadableValue(): String = String.format("%,d", this)
