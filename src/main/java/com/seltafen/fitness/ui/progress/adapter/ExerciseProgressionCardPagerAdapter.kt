/*
 * A RecyclerView adapter that shows one card per pair of exercise type string and progression
 * model, with a click on any card calling the single callback it was given. bind fills the latest
 * value and its date, then the size of the change between the start and end values, the day span
 * between them, and an up, down or flat arrow. The pair's first element is compared with
 * ExerciseType values to read maximum weight, maximum reps or, for any other type, maximum
 * duration. Both span helpers build "number suffix" text in which the suffix, from the space
 * onward, is drawn at half size in the medium font when that font loads.
 */
package com.seltafen.fitness.ui.progress.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExerciseMax
import kotlinx.android.synthetic.main.cell_exercise_card_pager.view.*
import kotlin.math.abs

@Deprecated("Not In Use")
class ExerciseProgressionCardPagerAdapter(
    private val pageList: List<Pair<String, ProgressionExerciseValueModel>>,
    private val interactionOnClick: () -> Unit
) : RecyclerView.Adapter<ExerciseProgressionCardPagerAdapter.TypeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val view: View = inflater.inflate(R.layout.cell_exercise_card_pager, parent, false)

        return TypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        holder.bind(pageList.get(position))
    }

    override fun getItemCount() = pageList.size

    /**
     * Every view field is overwritten in bind, so a recycled holder shows no leftovers from its
     * previous item.
     */
    inner class TypeViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Pair<String, ProgressionExerciseValueModel>) {
            val (valueString, dateString) = getValueSpan(item)
            itemView.tv_value.text = valueString
            itemView.tv_date.text = dateString

            val (changeInValueString, durationString, isPositive) = getChangeInValueSpan(item)
            itemView.tv_change_value.text = changeInValueString
            itemView.tv_duration.text = durationString
            // A null direction means either that there is no end value, so the change text is
            // empty and the icon is cleared, or that start and end are equal, so the flat icon is
            // shown.
            if (isPositive != null) {
                itemView.tv_change_value.setCompoundDrawablesWithIntrinsicBounds(
                    if (isPositive) {
                        getDrawableWithTheme(
                            itemView.context,
                            R.drawable.ic_up_arrow_full,
                            R.style.Custom_View_Theme_PositiveProgression
                        )
                    } else {
                        getDrawableWithTheme(
                            itemView.context,
                            R.drawable.ic_down_arrow_full,
                            R.style.Custom_View_Theme_NegativeProgression
                        )
                    }, null, null, null
                )
            } else {
                // A resource id of 0 removes any drawable left over from an earlier bind of this
                // holder.
                itemView.tv_change_value.setCompoundDrawablesWithIntrinsicBounds(
                    if (changeInValueString.isEmpty()) {
                        0
                    } else {
                        R.drawable.ic_no_progression
                    }, 0, 0, 0
                )
            }
            // The listener is set again on each bind and only forwards the click, so every card
            // triggers the same callback.
            itemView.setSafeOnClickListener {
                interactionOnClick.invoke()
            }
        }

        /**
         * Returns the change text, the plural "in N days" text and the direction; with no end
         * value it returns two empty strings and null, so nothing about change is shown.
         */
        private fun getChangeInValueSpan(item: Pair<String, ProgressionExerciseValueModel>): Triple<CharSequence, CharSequence, Boolean?> {
            if (item.second.endValue == null) {
                return Triple(
                    "",
                    "",
                    null
                )
            }
            // Both values are cast to ExerciseMax, so a value of any other type throws
            // ClassCastException here.
            val startValue =
                item.second.startValue.second as ExerciseMax
            val endValue =
                item.second.endValue?.second as ExerciseMax
            val maxSuffix: String
            val currentVal: Double
            val prevVal: Double
            if (item.first == ExerciseType.REPS_W_WEIGHT.value) {
                // Both weights pass through localUnit, so the difference is measured in the same
                // unit as the suffix.
                prevVal = startValue.maxWeight.localUnit("weight")
                currentVal = endValue.maxWeight.localUnit("weight")
                maxSuffix = "weight".localUnit()

            } else if (item.first == ExerciseType.REPS.value) {
                prevVal = startValue.maxReps.toDouble()
                currentVal = endValue.maxReps.toDouble()
                maxSuffix = itemView.context.resources.getString(R.string.ex_reps)
            } else {
                prevVal = startValue.maxDuration.toDouble()
                currentVal = endValue.maxDuration.toDouble()
                maxSuffix = itemView.context.resources.getString(R.string.ex_sec)
            }
            // The sign is dropped and the arrow carries the direction instead: start 60.0 and end
            // 57.5 give 2.5 here and false as the direction.
            val variationInValue = abs(currentVal - prevVal)
            val distanceWithSuffix = SpannableString(
                TextUtils.concat(
                    variationInValue.toDecimalOrIntString(1),
                    " ",
                    maxSuffix
                )
            )
            ResourcesCompat.getFont(
                itemView.context,
                R.font.montserratmedium
            )?.let {
                // The span starts at the first space, so it covers the space and the suffix and
                // leaves the number in the view's own font.
                distanceWithSuffix.setSpan(
                    CustomTypefaceSpan("", it),
                    distanceWithSuffix.indexOf(" "),
                    distanceWithSuffix.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            // Shrinks the same suffix range to half of the view's text size.
            distanceWithSuffix.setSpan(
                RelativeSizeSpan(0.50f),
                distanceWithSuffix.indexOf(" "),
                distanceWithSuffix.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The end date is passed first and the start date second, both parsed as yyyyMMdd
            // strings.
            val daysBetween =
                DateHelper.getDaysDifference(
                    item.second.endValue?.first,
                    item.second.startValue.first,
                    "yyyyMMdd"
                )
            // daysBetween both selects the plural form and fills its placeholder; a direction is
            // given only when the values differ, for example 8 after 10 gives false.
            return Triple(
                distanceWithSuffix,
                itemView.context.resources.getQuantityString(
                    R.plurals.user_progress_in_days,
                    daysBetween, daysBetween
                ),
                if (currentVal != prevVal) currentVal > prevVal else null
            )
        }

        /**
         * Shows the most recent value: the end value and its date if one exists, otherwise the
         * start value and date; a date that cannot be formatted becomes an empty string.
         */
        private fun getValueSpan(item: Pair<String, ProgressionExerciseValueModel>): Pair<CharSequence, CharSequence> {
            val endValue = item.second.endValue?.second
                ?: item.second.startValue.second as ExerciseMax
            val selectedDate = item.second.endValue?.first ?: item.second.startValue.first
            val dateString =
                DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", selectedDate)
                    ?: ""

            val valueSpan: Pair<String, String>
            if (item.first == ExerciseType.REPS_W_WEIGHT.value) {
                // Weight is converted with localUnit and printed as a Double, while reps and
                // duration are printed as plain numbers.
                valueSpan = Pair(
                    endValue.maxWeight.localUnit("weight").toString(),
                    "weight".localUnit()
                )

            } else if (item.first == ExerciseType.REPS.value) {
                valueSpan = Pair(
                    endValue.maxReps.toString(),
                    itemView.context.resources.getString(R.string.ex_reps)
                )
            } else {
                valueSpan = Pair(
                    endValue.maxDuration.toString(),
                    itemView.context.resources.getString(R.string.ex_sec)
                )
            }
            // Built the same way as the change text, so the suffix after the first space is styled
            // with the font and half size.
            val valueSpanString = SpannableString(
                TextUtils.concat(
                    valueSpan.first,
                    " ",
                    valueSpan.second
                )
            )
            ResourcesCompat.getFont(
                itemView.context,
                R.font.montserratmedium
            )?.let {
                valueSpanString.setSpan(
                    CustomTypefaceSpan("", it),
                    valueSpanString.indexOf(" "),
                    valueSpanString.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            valueSpanString.setSpan(
                RelativeSizeSpan(0.50f),
                valueSpanString.indexOf(" "),
                valueSpanString.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            return Pair(valueSpanString, dateString)
        }

    }
}
