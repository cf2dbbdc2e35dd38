/*
 * Builds the change shown on a progression exercise row: the absolute difference between the start
 * and end maxima as styled text, a duration text for the days between their dates, and the trend
 * direction. The exercise type chooses the compared field, which is weight, reps or duration, and
 * how the difference is formatted. The unit part is then set in the medium font at 75% size.
 * ExerciseProgressionHolderBinder calls it on each bind and feeds the result to the change text,
 * the duration text and the arrow icon.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import kotlin.math.abs

internal class ExerciseChangeSpanProvider constructor(private val holder: AdapterDelegateLayoutContainerViewHolder<ProgressionExerciseCell>) :
    (Pair<String?, ProgressionExerciseValueModel>) -> Triple<CharSequence, CharSequence, Boolean?> {
    override fun invoke(item: Pair<String?, ProgressionExerciseValueModel>): Triple<CharSequence, CharSequence, Boolean?> {
        // With no end value there is nothing to compare, so empty texts and a null trend are
        // returned.
        if (item.second.endValue == null) {
            return Triple("", "", null)
        }
        // Both values are cast to ExerciseMax; any other payload throws ClassCastException.
        val startData = item.second.startValue.second as ExerciseMax

        // endValue is known to be non-null here, so the safe call never yields null; the cast
        // still throws if the stored payload is not an ExerciseMax.
        val endData = item.second.endValue?.second as ExerciseMax
        // These are assigned in every branch of the when below and then reused for the trend, so
        // the direction always compares the same numbers the difference was built from.
        val startValue: Double
        val endValue: Double
        // The difference is always shown as an absolute value; direction is reported separately
        // through the third Triple element.
        val diffString = when (item.first) {
            // item.first is matched against the ExerciseType values, and a null or unrecognized
            // type falls to the else branch.
            ExerciseType.REPS_W_WEIGHT.value -> {
                startValue = startData.maxWeight.localUnit("weight")
                endValue = endData.maxWeight.localUnit("weight")
                // Both maxima are converted to the local weight unit first, so the difference and
                // its label use the same unit.
                val unit = "weight".localUnit()
                // For example, a start of 60 and an end of 57.5 give "2.5", a space and the unit,
                // and the trend is reported as false.
                SpannableString(
                    TextUtils.concat(
                        "${abs(endValue - startValue).toDecimalOrIntString(1)}",
                        " ",
                        unit
                    )
                )
            }
            ExerciseType.REPS.value -> {
                // Reps are whole counts, so going from 8 to 12 gives "4", a space and the ex_reps
                // string.
                startValue = startData.maxReps.toDouble()
                endValue = endData.maxReps.toDouble()
                val unit = holder.itemView.context.resources.getString(R.string.ex_reps)
                SpannableString(
                    TextUtils.concat(
                        "${abs(endValue - startValue).toDecimalOrIntString(1)}",
                        " ",
                        unit
                    )
                )
            }
            else -> {
                // Any type other than weighted reps or plain reps is treated as a duration in
                // maxDuration units and formatted as minutes and seconds.
                startValue = startData.maxDuration.toDouble()
                endValue = endData.maxDuration.toDouble()
                // The absolute difference is truncated to an Int before formatting, and the
                // trailing empty string adds nothing to the text.
                SpannableString(
                    TextUtils.concat(
                        ProgressUtils.getProgressMinSecString(abs(endValue - startValue).toInt()),
                        ""
                    )
                )
            }

        }

        // getFont can return null, and in that case only the size spans are applied below.
        val type = ResourcesCompat.getFont(holder.itemView.context, R.font.montserratmedium)
        // For durations only the single-letter m and s tokens are styled; indexOf finds the first
        // occurrence of that letter in the whole string.
        if (item.first == ExerciseType.DURATION.value) {
            // Only the exact DURATION type gets this token styling; other types that reached the
            // else branch above are styled from their first space instead.
            for (str in diffString.split(" ")) {
                if (str.equals("m", true) || str.equals("s", true)) {
                    val startInd = diffString.indexOf(str)
                    // endInd is one past the match, so each span covers only the unit letter.
                    val endInd = diffString.indexOf(str) + 1
                    if (startInd > -1) {
                        if (type != null) {
                            diffString?.setSpan(
                                CustomTypefaceSpan("", type),
                                startInd,
                                if (endInd <= diffString.length) {
                                    endInd
                                } else {
                                    startInd
                                },
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                        diffString?.setSpan(
                            RelativeSizeSpan(0.75f), startInd, if (endInd <= diffString.length) {
                                endInd
                            } else {
                                startInd
                            }, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }
            }
        } else {
            // For reps and weight everything from the space onward, the unit label, is set in the
            // medium font at 75% size.
            if (diffString.contains(" ")) {
                // The spans run from the first space to the end. For example, text "4 " followed
                // by the unit has its space at index 1, so everything from index 1 on is restyled.
                if (type != null) {
                    diffString?.setSpan(
                        CustomTypefaceSpan("", type),
                        diffString.indexOf(" "),
                        diffString.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                diffString?.setSpan(
                    RelativeSizeSpan(0.75f),
                    diffString.indexOf(" "),
                    diffString.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        // Both dates are parsed as yyyyMMdd.
        val date = DateHelper.getDaysDifference(
            item.second.endValue?.first,
            item.second.startValue.first,
            "yyyyMMdd"
        )
        // The end date is passed first and the start date second; endValue is non-null here
        // because of the early return.
        val duration = ProgressUtils.getProgressionDayDurationValue(date)
        // Equal values give null, so no trend is shown; otherwise true means the end maximum is
        // higher than the start.
        val increase: Boolean? =
            if (endValue == startValue)
                // For example, 60 to 60 gives null, 60 to 62.5 gives true and 60 to 57.5 gives
                // false.
                null
            else endValue > startValue
        // diffString keeps its spans when it is returned as a CharSequence, so the caller can set
        // it on a text view directly.
        return Triple(diffString, duration, increase)
    }
}
