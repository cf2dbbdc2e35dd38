/*
 * Builds the two texts for a measurement card's change row: how far the value moved, optionally
 * shown against the distance to its target, in the local unit, and how long the change took.
 * Values are converted with localUnit and reformatted through toDecimalOrIntString(1) before any
 * arithmetic, so the shown figures are computed from the same formatted numbers the user sees. The
 * binder calls it on every bind.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.localUnit

internal object MeasurementChangeSpanProvider :
    (ProgressionMeasurementCell, Context) -> Pair<CharSequence, CharSequence> {

    /**
     * Returns the change text and the elapsed-time label; both empty when there is no end value.
     */
    override fun invoke(item: ProgressionMeasurementCell, ctx: Context): Pair<CharSequence, CharSequence> {
        return if (item.measurement.endValue == null) {
            Pair("", "")
        } else {
            // A missing start date is passed through as null.
            val daysDifference = DateHelper.getDaysDifference(
                item.measurement.endValue!!.date,
                item.measurement.startValue?.date,
                "yyyyMMdd"
            )
            // The day count from DateHelper becomes the second text through ProgressUtils,
            // whatever the values are.
            val diffDisplay =
                ProgressUtils.getProgressionDayDurationValue(daysDifference)

            // A formatted string that does not parse back as a Double turns into null, which later
            // counts as 0.
            var valueStart = item.measurement.startValue?.let { start ->
                start.value.localUnit(item.measurement.unitType).toDecimalOrIntString(1)
            }?.toDoubleOrNull()

            // The end value goes through the same convert, format and reparse steps as the start.
            var valueEnd = item.measurement.endValue!!.value.localUnit(item.measurement.unitType).toDecimalOrIntString(1).toDoubleOrNull()

            // A target of 0.0 is treated like no target, so no target portion appears.
            var target = if (item.measurement.target != null && item.measurement.target != 0.0) item.measurement.target!!.localUnit(item.measurement.unitType).toDecimalOrIntString(1).toDoubleOrNull() else null

            // A missing start counts as 0, so the change then equals the end value.
            var totalChange = (valueEnd ?: 0.0) - (valueStart ?: 0.0)
            var changeDisplay = 0.0
            // The target portion is the distance from start to target, shown only when a start
            // exists and the change is positive.
            if (target != null && item.measurement.startValue != null)
                changeDisplay = (target ?: 0.0) - (valueStart ?: 0.0)
            // A null isPositiveChange leaves the target portion in place; only an explicit false
            // drops it.
            if (item.measurement.isPositiveChange == false) changeDisplay = 0.0

            // Both amounts are shown as absolute values; for start 80, end 75 and target 70 the
            // text is "5 / 10 kg".
            if (changeDisplay < 0) changeDisplay = -changeDisplay
            if (totalChange < 0) totalChange = -totalChange


            val unit = item.measurement.unitType.localUnit()
            // The text is the change, a space, an optional "/ distance" part, a space and the
            // unit; without a target portion two spaces separate number and unit, e.g. "5  kg".
            val spannableStringBuilder =
                SpannableString(
                    TextUtils.concat(
                        totalChange.toDecimalOrIntString(1),
                        " ",
                        if ((changeDisplay) != 0.0
                        ) TextUtils.concat(
                            "/", " ", changeDisplay.toDecimalOrIntString(1)
                        ) else "",
                        " ", unit
                    )
                )
            // When getFont returns null only the typeface span is skipped; the size span below
            // still applies.
            val typeFace = ResourcesCompat.getFont(
                ctx,
                R.font.montserratmedium
            )
            typeFace?.let {
                spannableStringBuilder.setSpan(
                    CustomTypefaceSpan("", it),
                    spannableStringBuilder.indexOf(" "), spannableStringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            // The number before the first space stays full size; the rest is drawn at 75% in the
            // medium font.
            spannableStringBuilder.setSpan(
                RelativeSizeSpan(0.75f),
                spannableStringBuilder.indexOf(" "),
                spannableStringBuilder.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )



            Pair(
                spannableStringBuilder,
                diffDisplay
            )
        }

    }
}
