/*
 * Renders a water statistics card in a RecyclerView as an adapter delegate. It claims
 * StatsWaterCell items and inflates cell_stats_water for them, then binds each cell through its
 * view holder. The view holder turns the cell's completed water and water goal into two styled
 * texts: an amount-versus-goal line and a compliance percentage. The numeric compliance that comes
 * back with the percentage text then decides whether the status views are shown, what status text
 * and colour they get, and how far the progress bar is filled. A tap on the card passes the cell
 * back to the constructor's onCellClick callback.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.StatsWaterCell
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.roundToInt

class StatsWaterDelegate(private val onCellClick: (Cell) -> Unit, statsRangeType: StatsRangeType) :
    AbsListItemAdapterDelegate<StatsWaterCell, Cell, StatsWaterDelegate.StatsWaterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): StatsWaterViewHolder {
        // attachToRoot is false because RecyclerView attaches the inflated row itself; the holder
        // gets the delegate's click callback.
        return StatsWaterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_stats_water,
                parent,
                false
            ), onCellClick
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        // The adapter sends only StatsWaterCell items here, which is what lets onBindViewHolder
        // take a StatsWaterCell.
        return item is StatsWaterCell
    }

    override fun onBindViewHolder(
        item: StatsWaterCell,
        holderStats: StatsWaterViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, partial or full, redraws the whole card.
        holderStats.bind(item)
    }

    inner class StatsWaterViewHolder(itemView: View, private val onClick: (Cell) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up again on each bind, and recycled holders keep whatever visibility,
         * text and colours an earlier bind left unless this pass sets them again.
         */
        fun bind(item: StatsWaterCell) {
            val waterAverages = getWaterAvg(itemView, item)
            itemView.findViewById<AppCompatTextView>(R.id.tv_water_complete_count).text =
                waterAverages
            // first is the numeric compliance (-1.0 when there is no goal), second is the styled
            // percentage or dash text already built from it.
            val waterCompliance = getCompliance(itemView, item)
            val compliance = waterCompliance.first
            val compString = waterCompliance.second
            itemView.findViewById<AppCompatTextView>(R.id.tv_water_compliance).text = compString
            // No goal (-1) and zero progress both fall here and pass false to Visibility with the
            // status text and the compliance value and label.
            if (compliance <= 0) {
                Visibility(
                    false,
                    itemView.findViewById(R.id.tv_status),
                    itemView.findViewById(R.id.tv_water_compliance),
                    itemView.findViewById(R.id.tv_water_compliance_label)
                )
            } else {
                val statsText = ProgressUtils.getStatsStatusTextColor(
                    compliance.roundToInt(),
                    HomeViewType.WATER
                )
                // When no status pair is returned, nothing in this branch runs and the three views
                // keep their previous state.
                statsText?.let {
                    Visibility(
                        true,
                        itemView.findViewById(R.id.tv_status),
                        itemView.findViewById(R.id.tv_water_compliance),
                        itemView.findViewById(R.id.tv_water_compliance_label)
                    )
                    // first is the status label; second is a hex colour without '#', so the prefix
                    // is added before parsing, and the same value feeds the badge background.
                    itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = it.first
                    itemView.findViewById<AppCompatTextView>(R.id.tv_status).setTextColor(
                        Color.parseColor("#" + it.second)
                    )
                    itemView.findViewById<AppCompatTextView>(R.id.tv_status)
                        .setBackgroundDrawable(
                            ProgressUtils.getStatsStatusBackground(
                                compliance.roundToInt(),
                                it.second ?: ""))
                }
            }

            // Shadow colours on views exist only from API 28, so older devices keep the layout's
            // default elevation and shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                itemView.findViewById<CardView>(R.id.waterLayout)
                    .setCardElevation(
                        itemView.resources.getDimension(R.dimen.margin_6)
                    )
                itemView.findViewById<CardView>(R.id.waterLayout).outlineAmbientShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
                itemView.findViewById<CardView>(R.id.waterLayout).outlineSpotShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)

            }
            // Any exception from reading the configured water colour is swallowed, and the bar
            // keeps its current tint.
            try {
                itemView.findViewById<ProgressBar>(R.id.pb_water)?.progressTintList =
                    ColorStateList.valueOf(ConfigUtils.getWaterColor())
            } catch (_: Exception) {
            }
            // No goal or zero compliance shows a progress of 1 rather than -1 or 0; for example,
            // 1500 of a 2000 goal gives 75.0 and, unless checkMaxCompliance alters it, a progress
            // of 75.
            itemView.findViewById<ProgressBar>(R.id.pb_water)
                .progress =
                if (compliance == -1.0 || compliance == 0.0) 1 else compliance.roundToInt()
            // The listener calls the delegate's onCellClick directly, not the holder's onClick
            // parameter.
            itemView.setSafeOnClickListener {
                onCellClick.invoke(item)
            }
        }

        /**
         * Builds the amount line, either "amount unit" when there is no goal or amount with goal
         * and unit, with the leading amount in bold and the rest at half size.
         */
        private fun getWaterAvg(itemView: View, item: StatsWaterCell): SpannableString {
            var completedWater = ProgressUtils.checkZeroProgress(
                item.completedWater.toDouble().localUnit("water").format()
            ).toString()
            // A text that reads back as an Int, for example "2", is formatted again as an integer;
            // "2.5" becomes null, then "null", fails the check and stays as it is.
            if (completedWater.toIntOrNull().toString() == completedWater) {
                completedWater = completedWater.toIntOrNull()?.format() ?: completedWater
            }
            // A zero goal selects the no-goal string; any other goal, negative ones included, is
            // converted to the local unit and shown.
            val fullString: CharSequence = when (item.waterGoal) {
                0 -> {
                    itemView.context.getString(
                        R.string.water_avg_no_goal,
                        completedWater,
                        "water".localUnit()
                    )
                }
                else -> {
                    val goal = item.waterGoal.toDouble().localUnit("water")
                    val sleepGoal = goal.format()
                    itemView.context.getString(
                        R.string.water_avg, completedWater, sleepGoal, "water".localUnit()
                    )
                }
            }

            val spannableCompliance = SpannableString(fullString)
            // The split happens at the first "/" when there is one, otherwise at the first space;
            // for a text such as "1.5/2 L", "1.5" is bold and "/2 L" is half size. A text with
            // neither keeps no spans.
            if (fullString.contains("/")
            ) {
                spannableCompliance.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    fullString.indexOf("/"),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableCompliance.setSpan(
                    RelativeSizeSpan(0.5f),
                    fullString.indexOf("/"),
                    spannableCompliance.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (fullString.contains(" ")) {
                spannableCompliance.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    fullString.indexOf(" "),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannableCompliance.setSpan(
                    RelativeSizeSpan(0.5f),
                    fullString.indexOf(" "),
                    spannableCompliance.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            return spannableCompliance
        }

        /**
         * Returns the compliance value together with its display text so bind can use the number
         * for visibility, status and progress without parsing the text.
         */
        private fun getCompliance(itemView: View, item: StatsWaterCell): Pair<Double, SpannableString> {
            val compliance: String
            // -1 marks that no water goal is set
            val consumedWaterPerPerRequiredWater =
                if (item.waterGoal > 0) ((item.completedWater.toDouble() / item.waterGoal) * 100) else -1.0
            val waterCompliance = ProgressUtils.checkMaxCompliance(
                consumedWaterPerPerRequiredWater
            )
            // Only the exact -1.0 sentinel, after checkMaxCompliance, shows the dash; every other
            // value is formatted with the percentage string.
            if (waterCompliance == -1.0)
                compliance = itemView.context.getString(R.string.summary_dash)
            else
                compliance = itemView.context.getString(
                    R.string.percentage,
                    ProgressUtils.checkZeroProgress(waterCompliance)
                )
            val spannableCompliance = SpannableString(compliance)
            // The bold span runs up to the "%" sign, or over the whole text when there is none, as
            // with the dash.
            spannableCompliance.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                if (compliance.indexOf("%") == -1) spannableCompliance.length else compliance.indexOf(
                    "%"
                )
                ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // From the "%" to the end the text is drawn at half size, so "75%" shows a bold "75"
            // and a smaller "%".
            if (compliance.contains("%")) {
                spannableCompliance.setSpan(
                    RelativeSizeSpan(0.5f),
                    compliance.indexOf("%"),
                    spannableCompliance.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return Pair(waterCompliance,spannableCompliance)
        }
    }
}
