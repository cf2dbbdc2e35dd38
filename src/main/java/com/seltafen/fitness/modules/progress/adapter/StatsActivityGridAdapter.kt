/*
 * Fills a grid of activity tiles from a fixed list of StatsActivityModel items. Each item gets one
 * view holder, inflated from a single layout. Binding a tile picks a formatter by the item's
 * activity type. Each formatter returns the main value text and a label: the completed amount,
 * followed by a smaller grey goal or average suffix when the total is non-zero. The same bind step
 * also turns completed and total into a percentage, which drives the status chip and the progress
 * bar, and it attaches a click handler only to typed items.
 */
package com.seltafen.fitness.modules.progress.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.StatsActivityModel
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.stringifyToThousands
import com.seltafen.fitness.support.extension.toCommaReadableValue
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.ActivityViewType
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.util.ConfigUtils

import java.math.RoundingMode

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.cell_stats_activity_grid.view.*

class StatsActivityGridAdapter(
    private val itemList: List<StatsActivityModel>,
    val cell: Cell,
    val onCellClick: (Cell, ActivityViewType) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // Ignores viewType, so every position gets the same holder type; onBindViewHolder relies on
    // this when it casts.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return StatsActivityViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_stats_activity_grid,
                parent,
                false
            )
        )
    }


    // The count comes straight from the constructor list; the adapter never adds or removes items
    // itself.
    override fun getItemCount(): Int {
        return itemList.size
    }

    // The unchecked cast holds because onCreateViewHolder only ever creates
    // StatsActivityViewHolder.
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as StatsActivityViewHolder).bindView(itemList[position])
    }


    // Inner, so it can reach the enclosing adapter instance; one holder is reused for whichever
    // item is bound to it.
    inner class StatsActivityViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Exposes the enclosing adapter to code holding this view holder, including the click
         * handler that receives the holder below.
         */
        val adapter: StatsActivityGridAdapter get() = this@StatsActivityGridAdapter

        /**
         * Writes title, value, label, status chip, card shadow, progress bar and click listener
         * for one model, in that order. The progress bar step relies on the percentage computed
         * for the chip.
         */
        fun bindView(item: StatsActivityModel) {
            // An untyped item gets an empty title rather than a placeholder.
            itemView.tv_title.text = item.type?.displayString ?: ""
            // Untyped items skip the per-type formatters: completed goes through toString
            // unformatted, and total fills the daily-average template with an empty second
            // argument.
            if (item.type == null) {
                itemView.tv_activity_value.text =
                    ProgressUtils.checkZeroProgress(item.completed.toString())
                itemView.tv_activity_from.text =
                    itemView.context.getString(R.string.activity_daily_average, "${item.total}", "")
            } else {
                // Every branch follows one pattern: the helper returns value text and label, the
                // label view's visibility follows whether the label is non-null, and both texts
                // are written. Each helper's label is a non-null String, so the label view is made
                // visible. Types other than the five listed fall into the empty else branch, and
                // neither text view is written.
                when (item.type) {
                    ActivityViewType.STEPS -> {
                        val details = getStepsInfo(itemView, item)
                        Visibility(details.second != null, itemView.tv_activity_from)
                        itemView.tv_activity_value.text = details.first
                        itemView.tv_activity_from.text = details.second
                    }
                    ActivityViewType.FLIGHTS_CLIMBED -> {
                        val details = getFlightsInfo(itemView, item)
                        Visibility(details.second != null, itemView.tv_activity_from)
                        itemView.tv_activity_value.text = details.first
                        itemView.tv_activity_from.text = details.second
                    }

                    ActivityViewType.MOVE_MINUTES -> {
                        val details = getMoveMinutesInfo(itemView, item)
                        Visibility(details.second != null, itemView.tv_activity_from)
                        itemView.tv_activity_value.text = details.first
                        itemView.tv_activity_from.text = details.second
                    }
                    ActivityViewType.ENERGY_BURNED -> {
                        val details = getEnergyInfo(itemView, item)
                        Visibility(details.second != null, itemView.tv_activity_from)
                        itemView.tv_activity_value.text = details.first
                        itemView.tv_activity_from.text = details.second
                    }
                    ActivityViewType.DISTANCE_TRAVELLED -> {
                        val details = getDistanceInfo(itemView, item)
                        Visibility(details.second != null, itemView.tv_activity_from)
                        itemView.tv_activity_value.text = details.first
                        itemView.tv_activity_from.text = details.second
                    }
                    else -> {
                    }
                }
            }



            // The percentage is completed divided by total, scaled to 100, or -1.0 when there is
            // no positive total; the result then passes through checkMaxCompliance. Example:
            // completed 7500 against total 10000 gives 75.0 before the check, and total 0 gives
            // -1.0.
            val percentage = ProgressUtils.checkMaxCompliance(
                if (item.total > 0) (item.completed / item.total) * 100 else -1.0
            )


            // Zero or any negative result, including a -1.0 that comes back unchanged from the
            // check, hides the chip.
            if (percentage <= 0) {
                Visibility(false, itemView.tv_status)
            } else {
                // The status lookup takes the rounded percentage, so 74.6 is looked up as 75. When
                // the lookup returns null, none of the chip updates in this block run.
                val statusData = ProgressUtils.getStatsStatusTextColor(percentage.roundToInt(), HomeViewType.ACTIVITY)
                statusData?.let {
                    Visibility(true, itemView.tv_status)
                    // Any space in the formatted percentage string is removed before display.
                    itemView.tv_status.text =
                        itemView.context.getString(R.string.percentage, percentage.roundToInt().toString()).replace(" ", "")
                    // The second value of the status pair is used as hex digits, with the hash
                    // prepended here before Color.parseColor. The same value also feeds the
                    // background drawable, with an empty string as its fallback.
                    itemView.tv_status.setTextColor(
                        Color.parseColor("#" + it.second)
                    )
                    itemView.tv_status.setBackgroundDrawable(
                        ProgressUtils.getStatsStatusBackground(percentage.roundToInt(), it.second ?: "")
                    )
                }
            }

            // Shadow colour setters exist only from API 28, so elevation and both shadow colours
            // are set only on Android P and above. Older versions keep whatever the layout
            // defines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                itemView.layout_card.cardElevation = itemView.resources.getDimension(R.dimen.margin_6)
                itemView.layout_card.outlineAmbientShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
                itemView.layout_card.outlineSpotShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
            }


            // If reading the configured colour throws, the exception is swallowed and the bar
            // keeps its current tint, so the rest of the bind still runs.
            try {
                itemView.activityProgress.progressTintList =
                    ColorStateList.valueOf(ConfigUtils.getGoogleFitColor())
            } catch (e: Exception) {
            
            }

            // The bar shows only when a positive total exists. A percentage of exactly 0.0 or -1.0
            // is drawn as 3, so a thin sliver remains instead of an empty track; otherwise the
            // rounded percentage is used.
            Visibility(item.total > 0, itemView.activityProgress)
            itemView.activityProgress.progress = if (percentage == -1.0 || percentage == 0.0) 3
            else percentage.roundToInt()


            // Untyped items get no click listener. The handler receives the type, the tile view,
            // this holder and the item.
            item.type?.let { type ->
                itemView.setSafeOnClickListener(
                    StatsActivityTileClickHandler(type, itemView, this, item)
                )
            }
        }

        /**
         * Without a goal (total 0.0), only the comma-grouped completed count and the daily-average
         * label are returned. With a goal, that count is followed by the daily-average template,
         * filled with the thousands-formatted rounded total and no unit, then shrunk and greyed.
         * Completed is truncated by toInt while total is rounded, so 7499.9 of 9999.5 uses 7499
         * and 10000.
         */
        private fun getStepsInfo(
            itemView: View,
            item: StatsActivityModel
        ): Pair<CharSequence, String> {

            return if (item.total == 0.0) {
                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toCommaReadableValue())
                val label = itemView.context.getString(R.string.daily_avg)
                Pair(details, label)
            } else {
                val value = itemView.context.getString(
                    R.string.activity_daily_average,
                    item.total.roundToInt().stringifyToThousands(),
                    ""
                )
                val value1 = SpannableString(value)
                // The spans cover only the suffix, so after the concat the completed value keeps
                // the TextView's own size and font. The suffix renders at 45 percent: about 18sp
                // beside a 40sp value.
                value1.setSpan(RelativeSizeSpan(0.45F), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                // If the medium font cannot be loaded, the suffix keeps the view's typeface and
                // binding continues without the typeface span.
                if (mediumFont != null) {
                    value1.setSpan(CustomTypefaceSpan("", mediumFont), 0, value1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                value1.setSpan(StyleSpan(Typeface.NORMAL), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                value1.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The completed value is built separately and placed first, so the result reads
                // value then suffix.
                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toCommaReadableValue())
                // TextUtils.concat keeps the spans of each piece, so the styled suffix stays
                // styled inside the combined text.
                val formatedValue =
                    TextUtils.concat(details, value1)
                val label = itemView.context.getString(R.string.daily_avg)

                Pair(
                    formatedValue,
                    label
                )
            }
        }

        /**
         * Same shape as steps, but with plain integers and a literal slash instead of a template.
         * Completed 12.7 against total 20.0 yields 12 followed by a small grey " / 20"; with no
         * goal, only the completed integer is shown.
         */
        private fun getFlightsInfo(
            itemView: View,
            item: StatsActivityModel
        ): Pair<CharSequence, String> {
            return if (item.total == 0.0) {
                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toString())
                val label = itemView.context.getString(R.string.daily_avg)
                Pair(details, label)
            } else {
                // toInt truncates the goal, so a total of 20.9 shows as 20.
                val value = " / " + item.total.toInt().toString()
                val value1 = SpannableString(value)
                value1.setSpan(RelativeSizeSpan(0.45F), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                if (mediumFont != null) {
                    value1.setSpan(CustomTypefaceSpan("", mediumFont), 0, value1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                value1.setSpan(StyleSpan(Typeface.NORMAL), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                value1.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toString())
                val formatedValue =
                    TextUtils.concat(details, value1)
                val label = itemView.context.getString(R.string.daily_avg)

                Pair(
                    formatedValue,
                    label
                )
            }
        }

        /**
         * Formats move minutes exactly as flights are formatted: the truncated completed minutes,
         * then a small grey slash and the truncated goal when total is non-zero.
         */
        private fun getMoveMinutesInfo(
            itemView: View,
            item: StatsActivityModel
        ): Pair<CharSequence, String> {
            return if (item.total == 0.0) {
                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toString())
                val label = itemView.context.getString(R.string.daily_avg)
                Pair(details, label)
            } else {
                val value = " / " + item.total.toInt().toString()
                val value1 = SpannableString(value)
                value1.setSpan(RelativeSizeSpan(0.45F), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                if (mediumFont != null) {
                    value1.setSpan(CustomTypefaceSpan("", mediumFont), 0, value1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                value1.setSpan(StyleSpan(Typeface.NORMAL), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                value1.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toString())
                val formatedValue =
                    TextUtils.concat(details, value1)
                val label = itemView.context.getString(R.string.daily_avg)

                Pair(
                    formatedValue,
                    label
                )
            }
        }

        /**
         * Energy text always carries the calorie unit string. With no goal, that unit alone is
         * styled and appended after a space. With a goal, the unit goes into the daily-average
         * template with the rounded, thousands-formatted total. Both branches show the completed
         * figure truncated and comma grouped.
         */
        private fun getEnergyInfo(
            itemView: View,
            item: StatsActivityModel
        ): Pair<CharSequence, String> {
            return if (item.total == 0.0) {
                val value1 = itemView.context.getString(R.string.cals)
                val spannable = SpannableString(value1)
                spannable.setSpan(RelativeSizeSpan(0.45F), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                if (mediumFont != null) {
                    spannable.setSpan(CustomTypefaceSpan("", mediumFont), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toCommaReadableValue())
                // The explicit space separates the number from the bare unit string; in the goal
                // branch the template text follows the number directly.
                val formatedValue =
                    TextUtils.concat(details, " ", spannable)


                val label = itemView.context.getString(R.string.daily_avg)

                Pair(
                    formatedValue,
                    label
                )
            } else {
                // The unit goes in as the template's second argument, the slot left empty for
                // steps and untyped items.
                val value = itemView.context.getString(
                    R.string.activity_daily_average,
                    item.total.roundToInt().stringifyToThousands(),
                    itemView.context.getString(R.string.cals)
                )
                val value1 = SpannableString(value)
                value1.setSpan(RelativeSizeSpan(0.45F), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                if (mediumFont != null) {
                    value1.setSpan(CustomTypefaceSpan("", mediumFont), 0, value1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                value1.setSpan(StyleSpan(Typeface.NORMAL), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                value1.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val details =
                    ProgressUtils.checkZeroProgress(item.completed.toInt().toCommaReadableValue())
                val formatedValue =
                    TextUtils.concat(details, value1)
                val label = itemView.context.getString(R.string.daily_avg)

                Pair(
                    formatedValue,
                    label
                )
            }
        }


        /**
         * Both branches convert values through localUnit with the distance key and take the unit
         * label from the same key, so number and label follow the same conversion. The completed
         * distance is fixed to one decimal. The goal, when present, is formatted by
         * toDecimalOrIntString inside the daily-average template.
         */
        private fun getDistanceInfo(
            itemView: View,
            item: StatsActivityModel
        ): Pair<CharSequence, String> {
            return if (item.total == 0.0) {
                val value = "distance".localUnit()
                val spannable = SpannableString(value)
                spannable.setSpan(RelativeSizeSpan(0.45F), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                if (mediumFont != null) {
                    spannable.setSpan(CustomTypefaceSpan("", mediumFont), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // HALF_UP to one place: a converted 2.25 shows as 2.3 and 3.44 as 3.4, before
                // checkZeroProgress sees the string.
                val details            = ProgressUtils.checkZeroProgress(
                    (item.completed.toDouble()).localUnit("distance").format(
                        decimalPlaces = 1,
                        roundingMode = RoundingMode.HALF_UP
                    )
                )
                // As with energy, a space is inserted because the unit label stands alone without
                // a template around it.
                val formatedValue =
                    TextUtils.concat(
                        details,
                        " ",
                        spannable
                    )
                val label = itemView.context.getString(R.string.daily_avg)

                Pair(formatedValue, label)
            } else {
                // Unlike the completed value, the goal is not fixed to one decimal;
                // toDecimalOrIntString decides how it is written.
                val value = itemView.context.getString(
                    R.string.activity_daily_average,
                    (item.total.toDouble()).localUnit("distance").toDecimalOrIntString(),
                    "distance".localUnit()
                )
                val value1 = SpannableString(value)
                value1.setSpan(RelativeSizeSpan(0.45F), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val mediumFont = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                if (mediumFont != null) {
                    value1.setSpan(CustomTypefaceSpan("", mediumFont), 0, value1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                value1.setSpan(StyleSpan(Typeface.NORMAL), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                value1.setSpan(
                    ForegroundColorSpan(
                        itemView.context.resources.getColor(R.color.fb_text_dark_grey)
                    ), 0, value1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The completed value is formatted with the same one-decimal HALF_UP rule as in
                // the no-goal branch, so a tile keeps its value format whether or not a goal
                // exists.
                val details            = ProgressUtils.checkZeroProgress(
                    item.completed.localUnit("distance").format(
                        decimalPlaces = 1,
                        roundingMode = RoundingMode.HALF_UP
                    )
                )

                val formatedValue =
                    TextUtils.concat(details, value1)
                val label = itemView.context.getString(R.string.daily_avg)

                Pair(
                    formatedValue,
                    label
                )
            }

        }
    }
}
