/*
 * Renders activity metrics as grid cards, each with a type icon, a bold current value followed by
 * its goal and unit, and a progress bar toward the goal. bindView drives each card: it reads the
 * model's subtitle as the current value and its goal as the target, both parsed from numeric
 * strings. For distance, the value is converted from metres and passed through localUnit before it
 * is formatted or used in the percentage. Every card receives the same gradient drawable from the
 * constructor as its background. Shadow colours are set only on Android P and later, where those
 * view properties exist.
 */
package com.seltafen.fitness.ui.home.cardView.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.model.ActivityModel
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.setFontSize
import com.seltafen.fitness.support.utils.setStyle
import com.seltafen.fitness.support.utils.toSpannableString
import com.seltafen.fitness.ui.data.ActivityViewType
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.localUnit
import java.math.RoundingMode

class ActivitiesGridAdapter constructor(private val itemList: List<ActivityModel>, val gColor:GradientDrawable,val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored; every item uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activities_grid_single_element, parent, false)
        return ActivityElementViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ActivityElementViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ActivityElementViewHolder).bindView(itemList[position])
    }

    inner class ActivityElementViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(activityModel: ActivityModel) {
            // The same GradientDrawable instance backs every card, so mutating that drawable
            // changes all cards at once.
            itemView.background = gColor

            // Visibility depends only on whether the goal string is non-empty, not on whether it
            // parses as a number.
            Visibility(!activityModel.goal.isNullOrEmpty(), itemView.findViewById<ProgressBar>(R.id.activityProgress))

            setGradientOverlayIcon(activityModel.type)

            itemView.findViewById<AppCompatTextView>(R.id.activities_card_head).text = activityModel.title
            itemView.findViewById<AppCompatTextView>(R.id.activities_card_value).text = getCurrentActivityFormattedValue(activityModel)

            // Progress is a percentage; ProgressBar clamps values above its max, so 120 shows as a
            // full bar with the default max of 100.
            itemView.findViewById<ProgressBar>(R.id.activityProgress).progress = getActivityCompletionProgress(activityModel)

            // outlineAmbientShadowColor and outlineSpotShadowColor exist only from API 28, hence
            // the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                itemView.findViewById<CardView>(R.id.cv_activity).cardElevation =
                    itemView.resources.getDimension(R.dimen.margin_6)
                itemView.findViewById<CardView>(R.id.cv_activity).outlineAmbientShadowColor = ContextCompat.getColor(
                    itemView.context,
                    R.color.black_shadow
                )
                itemView.findViewById<CardView>(R.id.cv_activity).outlineSpotShadowColor = ContextCompat.getColor(
                    itemView.context,
                    R.color.black_shadow
                )
            }
        }

        /**
         * A null type leaves the icon view untouched. The when is used as an expression, so it
         * must cover every ActivityViewType, and a new enum value will not compile until it is
         * given a drawable.
         */
        private fun setGradientOverlayIcon(activityType: ActivityViewType?) {
            activityType?.let {
                Visibility(true, itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_icon))
                itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_icon).setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, when (activityType) {
                        ActivityViewType.STEPS -> R.drawable.ic_shoe_outline_white
                        ActivityViewType.FLIGHTS_CLIMBED -> R.drawable.ic_stairs_outline_white
                        ActivityViewType.MOVE_MINUTES -> R.drawable.ic_move_minutes
                        ActivityViewType.DISTANCE_TRAVELLED -> R.drawable.ic_distance_outline_white
                        ActivityViewType.ENERGY_BURNED -> R.drawable.ic_zap_outline_white
                    })
                )
            }
        }

        /**
         * A null distance becomes 0.0, and any other value goes through localUnit("distance"); the
         * result is paired with the label from "distance".localUnit().
         */
        private fun getDistanceValue(value: Double?): Pair<Double, String> {
            var value = value
            value = if (value != null) value.localUnit("distance") else 0.0
            return Pair(value, "distance".localUnit())
        }

        private fun getCurrentActivityFormattedValue(currentActivity: ActivityModel): SpannableString {
            var unit = ""
            var goal = ""
            // Commas are stripped so a subtitle like "12,345" parses as 12345.0; an unparseable
            // subtitle falls back to 0 below.
            val currentValue = currentActivity.subtitle?.replace(",", "")?.toDoubleOrNull()
            // The value is truncated to Int before formatting, so 12.7 is shown as the formatted
            // form of 12.
            var value = GoogleFitApi.getFormattedNumberValue(currentValue?.toInt() ?: 0)

            var goalValue = currentActivity.goal?.toDoubleOrNull()
            // Goal text appears only for a positive numeric goal, as "/ " followed by its readable
            // form; otherwise the goal part stays empty.
            if (goalValue != null && goalValue > 0) {
                goal = "/ ${NumberFormatter.formatActivityReadable(goalValue.toLong())}"
            }
            currentActivity.type?.let {
                when (currentActivity.type) {
                    ActivityViewType.DISTANCE_TRAVELLED -> {
                        if (goalValue != null && goalValue!! > 0) {
                            // For distance, the goal is passed through localUnit and the goal text
                            // set above is rebuilt from it.
                            goalValue = goalValue!!.localUnit("distance")
                            goal = "/ ${NumberFormatter.formatActivityReadable(goalValue!!.toLong())}"
                        }

                        // subtitle holds metres, shown in kilometres before unit localisation
                        val (distance, localUnitToCal) = getDistanceValue(currentValue?.div(1000))
                        // For example, subtitle "2,345" gives 2.345 before localUnit; format is
                        // then asked for one fractional digit with halves rounded up.
                        value = distance.format(1, RoundingMode.HALF_UP)
                        unit = localUnitToCal
                    }
                    ActivityViewType.STEPS -> {
                    }
                    ActivityViewType.FLIGHTS_CLIMBED -> {
                        unit = "floors"
                    }
                    ActivityViewType.MOVE_MINUTES -> {
                    }
                    ActivityViewType.ENERGY_BURNED -> {
                        unit = "cals"
                    }
                }
            }
            // Bold and the font size change cover only the first value.length characters, which is
            // the current value leading the string. With no goal and no unit, the text ends in
            // spaces, such as "850  ".
            return "$value $goal $unit".toSpannableString().setStyle(Typeface.BOLD, 0, value.length)
                .setFontSize(2f, 0, value.length)
        }

        private fun getActivityCompletionProgress(currentActivity: ActivityModel): Int {
            // Both strings have their commas stripped before parsing, so "10,000" parses as
            // 10000.0.
            var currentValue = currentActivity.subtitle?.replace(",", "")?.toDoubleOrNull()
            var goalValue = currentActivity.goal?.replace(",", "")?.toDoubleOrNull()

            currentActivity.type?.let {
                when (currentActivity.type) {
                    ActivityViewType.DISTANCE_TRAVELLED -> {
                        // The current distance goes through getMeterToKiloMeter and then
                        // localUnit, with null becoming 0.0; the goal only goes through localUnit.
                        currentValue = GoogleFitApi.getMeterToKiloMeter(currentValue)
                        currentValue = if (currentValue != null) currentValue!!.localUnit("distance") else 0.0
                        goalValue = if (goalValue != null) goalValue!!.localUnit("distance") else 0.0
                    }
                    else -> {
                    }
                }
            }

            // A missing or zero current value gives 0, and a missing or zero goal with some
            // progress gives 100. Otherwise the ratio times 100 is truncated to Int: 4500 steps
            // against a 10000 goal gives 45, and 12000 against 10000 gives 120.
            return if (currentValue == null || currentValue == 0.0)
                0
            else if (goalValue == null || goalValue == 0.0)
                100
            else
                (currentValue?.div(goalValue!!)?.times(100))?.toInt() ?:0
        }
    }
}
