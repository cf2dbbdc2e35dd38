/*
 * Provides extensions that pass unit conversions to UnitUtils, map a unit string to a UnitMap, and
 * build a bold percentage label.
 */
package com.seltafen.fitness.ui.extension

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.seltafen.fitness.support.extension.format
import com.seltafen.repository.util.UnitUtils

fun  Double.toRequiredUnit(unitModel: UnitUtils.UnitMap):Double =  UnitUtils.toRequiredUnit(this, unitModel)

fun Number.toMetricUnit(unitModel: UnitUtils.UnitMap):Double =  UnitUtils.toMetricUnit(this.toDouble(), unitModel)

/**
 * A string matching neither value falls back to MEAL_VOLUME.
 */
fun String.getUnit():UnitUtils.UnitMap{
    return when(this){
        UnitUtils.UnitMap.MEAL_WEIGHT.value -> UnitUtils.UnitMap.MEAL_WEIGHT
        UnitUtils.UnitMap.MEAL_VOLUME.value -> UnitUtils.UnitMap.MEAL_VOLUME
        else -> UnitUtils.UnitMap.MEAL_VOLUME
    }
}

fun Double.spannablePercentText(bulletString: String): CharSequence {

    // Exactly 0.0 returns an empty string, so no label is shown; any other value builds " bullet
    // value %".
    return if (this != 0.0) {

        val valueString =
            SpannableString(" $bulletString ${this.format(0)} %")
        // Bold everything except the trailing " %"
        valueString.setSpan(StyleSpan(Typeface.BOLD), 0, valueString.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        valueString
    } else {
        ""
    }

}
