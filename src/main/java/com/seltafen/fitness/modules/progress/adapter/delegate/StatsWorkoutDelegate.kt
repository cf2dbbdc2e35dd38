/*
 * Builds one progress-stats card for a StatsWorkoutCell, showing the completed-workout count,
 * compliance with the workout goal, a status badge, a progress bar, and per-day duration and
 * calories. The adapter-delegates library routes StatsWorkoutCell items here through
 * isForViewType, creates holders in onCreateViewHolder and fills them in onBindViewHolder. That
 * last step hands the cell to the holder's bind. bind computes the compliance pair once and reuses
 * its number for both the badge and the bar. The private builders return styled text, with the
 * figure in bold and units or suffixes at a smaller relative size.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.StatsWorkoutCell
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_stats_workout.view.*

import kotlin.math.roundToInt

/**
 * Every holder this delegate creates shares the single onCellClick callback.
 */
class StatsWorkoutDelegate(
    private val onCellClick: (Cell) -> Unit,
    val statsRangeType: StatsRangeType
) : AbsListItemAdapterDelegate<StatsWorkoutCell, Cell, StatsWorkoutDelegate.StatsWorkoutViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): StatsWorkoutViewHolder {
        return StatsWorkoutViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_stats_workout, parent, false),
            onCellClick
        )
    }

    /**
     * Only the item's runtime type decides; the list and the position are not consulted.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is StatsWorkoutCell
    }

    /**
     * Payloads are ignored, so a partial change notification still reruns the whole bind.
     */
    override fun onBindViewHolder(
        item: StatsWorkoutCell,
        holderStats: StatsWorkoutViewHolder,
        payloads: MutableList<Any>
    ) {
        holderStats.bind(item)

    }

    /**
     * The holder is declared inner so that bind can call the delegate's onCellClick;
     * onCreateViewHolder passes that same lambda in as onClick.
     */
    inner class StatsWorkoutViewHolder(itemView: View, private val onClick: (Cell) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: StatsWorkoutCell) {
            val itemView = this.itemView

            itemView.tv_workout_complete_count.text = getWorkoutCount(item)
            // first is the numeric compliance from getCompliance, which is -1.0 when the cell has
            // no goal; second is the styled text already shown.
            val compliance = getCompliance(item)
            val compliancePer = compliance.first
            itemView.tv_workout_compliance.text = compliance.second


            // Zero and the -1.0 no-goal value both take the else branch, which passes the badge,
            // the compliance value and its label to Visibility with false.
            if (compliancePer > 0) {
                val statsStatus = ProgressUtils.getStatsStatusTextColor(
                    compliancePer.roundToInt(),
                    HomeViewType.WORKOUT
                )
                if (statsStatus != null) {
                    Visibility(
                        true,
                        itemView.tv_status,
                        itemView.tv_workout_compliance,
                        itemView.tv_workout_compliance_label
                    )
                    itemView.tv_status.text = statsStatus.first
                    // The status colour arrives without a leading '#', so one is prepended before
                    // Color.parseColor; the same value also colours the badge background.
                    itemView.tv_status.setTextColor(Color.parseColor("#" + statsStatus.second))
                    itemView.tv_status.setBackgroundDrawable(
                        ProgressUtils.getStatsStatusBackground(
                            compliancePer.roundToInt(),
                            statsStatus.second ?: ""
                        )
                    )
                }
            } else Visibility(
                false,
                itemView.tv_status,
                itemView.tv_workout_compliance,
                itemView.tv_workout_compliance_label
            )


            // The outline shadow colour properties exist only from API 28, so elevation and shadow
            // tint are set only on those versions.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                itemView.workoutLayout.cardElevation =
                    itemView.resources.getDimension(R.dimen.margin_6)
                itemView.workoutLayout.outlineAmbientShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
                itemView.workoutLayout.outlineSpotShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
            }

            // Any exception thrown while reading or applying the configured workout colour is
            // caught and dropped, so the bar keeps its current tint.
            try {
                itemView.pb_workout.progressTintList =
                    ColorStateList.valueOf(ConfigUtils.getWorkoutColor())
            } catch (ex: Exception) {

            }
            // Both -1.0 and 0.0 map to 1 rather than 0. For example, 3 done out of a goal of 4
            // gives 75.0, which rounds to 75.
            itemView.pb_workout.progress =
                if (compliancePer == -1.0 || compliancePer == 0.0) 1 else compliancePer.roundToInt()
            itemView.tv_workout_daily_avg_min.text = getDuration(item)
            itemView.tv_workout_cal_avg_value.text = getCalories(item)



            // Each bind installs a new listener, so a tap always reports the cell bound most
            // recently.
            itemView.setSafeOnClickListener {
                onCellClick.invoke(item)
            }
        }


        /**
         * Picks one of three layouts from completedDuration truncated to an Int. Zero shows the
         * dash string, 1 to 59 shows the less-than-a-minute string, and anything else is split via
         * getMinuteSecond into hours and minutes or minutes alone. Each layout is followed by the
         * per-day suffix.
         */
        private fun getDuration(item: StatsWorkoutCell): CharSequence {
            var spannable: CharSequence = ""
            // A trailing space is appended so that indexOf(" ") finds a boundary and only the dash
            // text becomes bold.
            val duration = if (item.completedDuration.toInt() == 0) {
                SpannableString(
                    itemView.context.getString(R.string.summary_dash) + " "
                )
                    .apply {
                        if (indexOf(" ") != -1) {
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0, indexOf(" "),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
            } else if (item.completedDuration.toInt() < 60) {
                SpannableString(
                    "${itemView.context.getString(R.string.stats_duration_less_than_min)} ${
                        itemView.context.getString(
                            R.string.per_day
                        )
                    }"
                ).apply {
                    // Bolds everything up to and including the first "1" in the localized text,
                    // then shrinks the rest to 0.8 size.
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        0, indexOf("1") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        indexOf("1") + 1, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                // The colons in this string decide between the hours layout and the minutes-only
                // layout.
                val time = getMinuteSecond(item.completedDuration.toInt())

                //hour minits
                val manipulatedTime = time.split(":")

                // more than one separator means the time also holds hours
                var count = 0
                for (i in 0 until time.length) {
                    if (time[i] == ':')
                        count++
                }
                if (count > 1) {
                    val hours = manipulatedTime.getOrElse(0) { "0" }
                    // Round-tripping through Int strips a leading zero, so "05" becomes "5" and
                    // "00" becomes "0"; anything unparsable falls back to "0".
                    val min = manipulatedTime.getOrElse(1) { "0" }.toIntOrNull()?.toString() ?: "0"
                    // showValues is false only when the minutes are exactly 0. Because min always
                    // holds a parsed number, the true fallback is not reached in practice.
                    val showValues = min.replace("00", "0").toIntOrNull()?.let { minute ->
                        minute > 0
                    } ?: true
                    var hour = SpannableString(itemView.context.getString(R.string.hr_small))
                    val minValue = SpannableString(min.replace("00", "0"))
                    var minUnit = SpannableString(itemView.context.getString(R.string.min_small))
                    var perDay = SpannableString(itemView.context.getString(R.string.per_day))
                    // When minutes are hidden, the short hour label is swapped for the hr or hrs
                    // string, with hrs chosen only when hours parse to more than 1.
                    if (!showValues) {
                        hour = SpannableString(
                            itemView.context.getString(
                                if ((hours.toIntOrNull() ?: 0) > 1) R.string.hrs else R.string.hr
                            )
                        )
                    }
                    // Assigns the same string minUnit already holds, so one minute and many minutes
                    // read alike here.
                    if (min.replace("00", "0").toIntOrNull() == 1) {
                        minUnit = SpannableString(itemView.context.getString(R.string.min_small))
                    }

                    // The pieces join as hours, space, hour label, space, optional "minutes " and
                    // "unit ", then per-day. For example, hours "1" and minutes "5" give "1 hr 5
                    // min per day" using the short labels. Hours "2" with minutes "0" give "2 hrs
                    // per day".
                    spannable = TextUtils.concat(
                        SpannableString(hours).apply {
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        },
                        " ",
                        hour.apply {
                            setSpan(
                                RelativeSizeSpan(0.8f),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        },
                        " ",
                        if (showValues) TextUtils.concat(minValue.apply {
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }, " ")
                        else "",
                        if (showValues) {
                            TextUtils.concat(minUnit.apply {
                                setSpan(
                                    RelativeSizeSpan(0.8f),
                                    0,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }, " ")
                        } else "",
                        perDay.apply {
                            setSpan(
                                RelativeSizeSpan(0.8f),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    )
                } else {
                    // With at most one colon, the first field is read as minutes. A value such as
                    // "5:30" yields "5", and any seconds are left out of the display.
                    val min = manipulatedTime.getOrElse(0) { "0" }
                    var minValue = SpannableString(min.replace("00", "0"))
                    // The plural mins string is used only when the minutes parse to more than 1,
                    // so 0 and 1 both take min.
                    val unit = SpannableString(
                        if ((min.toIntOrNull() ?: 0) > 1) itemView.context.getString(R.string.mins)
                        else itemView.context.getString(R.string.min)
                    )
                    val perDay = SpannableString(itemView.context.getString(R.string.per_day))

                    // The result reads as bold minutes, then the unit and the per-day suffix at
                    // 0.8 size, all joined by single spaces.
                    spannable = TextUtils.concat(
                        minValue.apply {
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        },
                        " ",
                        unit.apply {
                            setSpan(
                                RelativeSizeSpan(0.8f),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        },
                        " ",
                        perDay.apply {
                            setSpan(
                                RelativeSizeSpan(0.8f),
                                0,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    )
                }
                spannable
            }
            return duration
        }


        /**
         * Positive calories read as the value, the cals label and the per-day suffix. Zero or
         * negative values show only the value followed by a single space, with no unit.
         */
        private fun getCalories(item: StatsWorkoutCell): SpannableString {
            val calories = if (item.completedCalories > 0) {
                SpannableString(
                    "${
                        ProgressUtils.checkZeroProgress(
                            item.completedCalories.toInt().format()
                        )
                    } ${itemView.context.getString(R.string.cals)} ${
                        itemView.context.getString(
                            R.string.per_day
                        )
                    }"
                )
            } else
                SpannableString(
                    "${
                        ProgressUtils.checkZeroProgress(
                            item.completedCalories.toInt().format()
                        )
                    } "
                )
            // Everything before the first space is bold and everything from that space onward is
            // shrunk to 0.8. In the no-calorie case the shrunk part is just the trailing space.
            return calories.apply {
                if (calories.indexOf(" ") != -1) {
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        0, calories.indexOf(" "),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        calories.indexOf(" "), length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        /**
         * Compliance is completedWorkout / workoutGoal × 100 when the goal is positive, and -1.0
         * otherwise, passed through ProgressUtils.checkMaxCompliance. Two done out of a goal of 5
         * gives 40.0. The -1.0 result is rendered as the dash string rather than a percentage.
         */
        private fun getCompliance(item: StatsWorkoutCell): Pair<Double, SpannableString> {
            val compliaceVal =
                ProgressUtils.checkMaxCompliance(if (item.workoutGoal > 0) ((item.completedWorkout / item.workoutGoal.toDouble()) * 100) else -1.0)
            val compliance = SpannableString(
                if (compliaceVal == -1.0) itemView.context.getString(R.string.summary_dash) else
                    itemView.context.getString(
                        R.string.percentage, ProgressUtils.checkZeroProgress(compliaceVal)
                    )
            )
            // The number is bold up to the '%' sign, and the sign with anything after it drops to
            // half size. Text without '%', such as the dash, is bold throughout.
            return compliaceVal to compliance.apply {

                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    if (compliance.indexOf("%") == -1) compliance.length else compliance.indexOf(
                        "%"
                    ),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                if (compliance.contains("%")) {
                    setSpan(
                        RelativeSizeSpan(0.5f),
                        compliance.indexOf("%"), length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        /**
         * With a positive goal the text is built from the value_by_value resource, completed count
         * first and goal second. Without a goal only the completed count is shown.
         */
        private fun getWorkoutCount(item: StatsWorkoutCell): SpannableString {
            val workoutCount =
                if (item.workoutGoal > 0) SpannableString(
                    itemView.context.getString(
                        R.string.value_by_value,
                        ProgressUtils.checkZeroProgress(item.completedWorkout.toString()),
                        item.workoutGoal.toString()
                    )
                ) else SpannableString(ProgressUtils.checkZeroProgress(item.completedWorkout.toString()))
            workoutCount.apply {

                // Bold runs up to the first '/' or across the whole text if there is none. From
                // the '/' onward the text is shown at half size, so the goal reads smaller than
                // the count.
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    if (workoutCount.indexOf("/") == -1) workoutCount.length else workoutCount.indexOf(
                        "/"
                    ),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                if (workoutCount.contains("/")) {
                    setSpan(
                        RelativeSizeSpan(0.5f),
                        workoutCount.indexOf("/"), length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return workoutCount
        }
    }
}
