/*
 * Renders the nutrition summary card in the progress stats list. The delegate claims
 * StatsNutritionCell items, inflates the card and hands each cell to the holder's bind. Bind
 * builds styled texts for calories, calorie compliance and the protein, fat and carbs values. It
 * shows a status badge and a progress bar driven by the compliance value, where -1 means there is
 * no calorie goal or nothing was logged. Each text is a SpannableString: the part before the first
 * "/" is bold, or before the first space when there is no "/". The rest is shrunk to half size for
 * calories and percentages, or to 0.8 for macros.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.StatsNutritionCell
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_stats_nutrition.view.*
import kotlin.math.roundToInt

/**
 * onCellClick receives the bound cell whenever a card is tapped.
 */
class StatsNutritionDelegate(
    val onCellClick: ((item: Cell) -> Unit),
    statsRangeType: StatsRangeType,
) : AbsListItemAdapterDelegate<StatsNutritionCell, Cell, StatsNutritionDelegate.StatsNutritionViewHolder>() {

    /**
     * Matches on type alone, ignoring position and the other items.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is StatsNutritionCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): StatsNutritionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cell_stats_nutrition, parent, false)
        // The holder is given the click callback here. Bind still calls the delegate's own
        // onCellClick through the inner class reference.
        return StatsNutritionViewHolder(view, onCellClick)
    }

    override fun onBindViewHolder(
        item: StatsNutritionCell,
        holderStats: StatsNutritionViewHolder,
        payloads: MutableList<Any>,
    ) {
        holderStats.bind(item)
    }

    inner class StatsNutritionViewHolder(
        itemView: View,
        private val onClick: ((item: Cell) -> Unit),
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Compliance is computed first because its numeric value drives both the status views and
         * the progress bar further down.
         */
        fun bind(item: StatsNutritionCell) {
            itemView.apply {
                val calories = getCalories(this, item)
                tv_calories_value.text = calories

                val compliance = getCompliance(this, item)
                val value = compliance.first
                val text = compliance.second
                tv_nutrition_compliance.text = text

                // Only the -1 result from getCompliance is negative, meaning there is no positive
                // goal or no positive intake, so the badge, the percentage and its label are all
                // hidden.
                if (value < 0) {
                    Visibility(
                        false,
                        tv_status,
                        tv_nutrition_compliance,
                        tv_nutrition_compliance_label
                    )
                } else {
                    // The lookup uses the rounded compliance, so 87.6 is looked up as 88. The
                    // pair's first value is the label and the second is a hex color string that
                    // gets "#" prepended before parsing.
                    val nutritionStatus = ProgressUtils.getStatsStatusTextColor(
                        value.roundToInt(),
                        HomeViewType.NUTRITION
                    )
                    // When no status is found for the value, the three views keep their current
                    // visibility and the badge keeps its old text.
                    if (nutritionStatus != null) {
                        Visibility(
                            true,
                            tv_status,
                            tv_nutrition_compliance,
                            tv_nutrition_compliance_label
                        )
                        tv_status.text = nutritionStatus.first
                        tv_status.setTextColor(Color.parseColor("#"+nutritionStatus.second))
                        tv_status.background = ProgressUtils.getStatsStatusBackground(
                            value.roundToInt(),
                            nutritionStatus.second ?: ""
                        )
                    }
                }

                // Outline shadow colors only exist on API 28 and above, so elevation and both
                // shadow tints are set only there; older devices keep the layout's card settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    nutritionLayout.cardElevation = resources.getDimension(R.dimen.margin_6)
                    nutritionLayout.outlineAmbientShadowColor =
                        ContextCompat.getColor(context, R.color.black_shadow)
                    nutritionLayout.outlineSpotShadowColor =
                        ContextCompat.getColor(context, R.color.black_shadow)
                }
                // Any exception from reading the configured meal color is swallowed, and the bar
                // then keeps the tint from the layout.
                try {
                    pb_nutrition.progressTintList =
                        ColorStateList.valueOf(ConfigUtils.getMealColor())
                } catch (ex: Exception) {
                }
                // Without a usable compliance value the bar still shows a minimal sliver
                pb_nutrition.progress =
                    if (value != -1.0 && value != 0.0) value.roundToInt() else 1

                // The triple's order is protein, fat, carbs, matching the three value fields
                // below.
                val nutritionValues = getNutritionValues(this, item)
                tv_protein_value.text = nutritionValues.first
                tv_fat_value.text = nutritionValues.second
                tv_carbs_value.text = nutritionValues.third

                // setSafeOnClickListener is the app's click wrapper. Each bind sets it again with
                // the current item, so a tap always reports the cell last bound.
                setSafeOnClickListener { onCellClick.invoke(item) }

            }
        }

        /**
         * Chooses among three texts. With a zero goal, a rounded intake of 0 gives "- " and any
         * other intake gives the no-goal string. Any nonzero goal gives the string with intake and
         * goal. For example, 0.4 calories with no goal rounds to 0 and shows "- ", where only "-"
         * is bold and the trailing space is at half size.
         */
        private fun getCalories(view: View, item: StatsNutritionCell): SpannableString {
            return SpannableString(if (item.caloriesGoal == 0.0) {
                if (item.completedCalories.roundToInt() == 0) "- " else view.context.getString(
                    R.string.nutrition_avg_cals_no_goal,
                    ProgressUtils.checkZeroProgress(item.completedCalories.roundToInt().format())
                )
            } else {
                view.context.getString(
                    R.string.nutrition_avg_cals,
                    ProgressUtils.checkZeroProgress(item.completedCalories.roundToInt().format()),
                    item.caloriesGoal.roundToInt().format()
                )
            }
            ).also {
                // Both indexes are taken up front, but each is used only after its contains check,
                // so -1 never reaches setSpan.
                val index = it.toString().indexOf("/")
                val index2 = it.toString().indexOf(" ")
                // "/" takes precedence over space. For example, a text like "1850/2000 kcal" would
                // get "1850" bold and "/2000 kcal" at half size.
                if (it.toString().contains("/")) {
                    it.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        index,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    it.setSpan(RelativeSizeSpan(0.5f), index, it.length, SPAN_INCLUSIVE_INCLUSIVE)
                } else if (it.toString().contains(" ")) {
                    it.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        index2,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    it.setSpan(
                        RelativeSizeSpan(0.5f),
                        index2,
                        it.length,
                        SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
        }

        /**
         * Returns the value used for status and progress together with the display text, so bind
         * makes a single call for both.
         */
        private fun getCompliance(
            view: View,
            item: StatsNutritionCell,
        ): Pair<Double, SpannableString> {
            // Percentage of goal reached. For example, 1500 of 2000 calories gives 75.0. A goal or
            // intake of zero or below yields the -1.0 sentinel instead, which also avoids dividing
            // by a zero goal.
            val caloriesCompliance = if (item.caloriesGoal > 0 && item.completedCalories > 0) {
                ((item.completedCalories / item.caloriesGoal) * 100)
            } else {
                -1.0
            }

            // Computed even for the sentinel, but that result is only used once caloriesCompliance
            // is confirmed not to be -1.
            val parabolicCompliance = ProgressUtils.parabolicCompliance(caloriesCompliance)
            val complianceString =
                SpannableString(
                    if (caloriesCompliance == -1.0) view.context.getString(R.string.summary_dash)
                    else if (caloriesCompliance == 0.0) view.context.getString(R.string.summary_dash)
                    else view.context.getString(
                        R.string.percentage,
                        parabolicCompliance.roundToInt().toString()
                    )
                ).also {
                    // Bold runs up to the "%" when there is one, otherwise over the whole text,
                    // such as the dash. For example, "75%" gets "75" bold, and the next span
                    // shrinks the "%".
                    it.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        if (it.toString()
                                .indexOf("%") == -1
                        ) it.length else it.toString().indexOf("%"),
                        SPAN_INCLUSIVE_INCLUSIVE //Span to make text bold
                    )
                    if (it.toString().contains("%")) {
                        it.setSpan(
                            RelativeSizeSpan(0.5f),
                            it.toString().indexOf("%"),
                            it.length,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }
            // The sentinel passes through unchanged, so bind's value < 0 check hides the status
            // views. Any real value is the parabolic one, not the raw percentage.
            val compliance =
                if (caloriesCompliance != -1.0) parabolicCompliance else -1.0
            return Pair(compliance, complianceString)
        }

        /**
         * Applies the same three-way text choice as getCalories to protein, fat and carbs. Numbers
         * use plain toString rather than format, and the secondary part is scaled to 0.8 instead
         * of 0.5. Each macro is checked against its own goal, so one can show "- " while another
         * shows a goal.
         */
        private fun getNutritionValues(
            view: View,
            item: StatsNutritionCell,
        ): Triple<CharSequence, CharSequence, CharSequence> {
            return Triple(
                SpannableString(if (item.proteinGoal == 0.0) {
                    // Intake below 0.5 rounds to 0, so with no goal a near-empty protein value
                    // shows "- " rather than a number.
                    if (item.completedProtein.roundToInt() == 0) "- "
                    else {
                        view.context.getString(
                            R.string.nutrition_value_no_goal,
                            ProgressUtils.checkZeroProgress(item.completedProtein.roundToInt().toString())
                        )
                    }
                } else {
                    view.context.getString(
                        R.string.nutrition_value,
                        ProgressUtils.checkZeroProgress(item.completedProtein.roundToInt().toString()),
                        item.proteinGoal.roundToInt().toString()
                    )
                }

                ).also {
                    val index = it.toString().indexOf("/")
                    val index2 = it.toString().indexOf(" ")
                    // A "/" in the text splits the bold part from the smaller part; failing that,
                    // the first space does. A text with neither gets no spans.
                    if (it.toString().contains("/")) {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            index,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )

                        it.setSpan(RelativeSizeSpan(0.8f), index, it.length, SPAN_INCLUSIVE_INCLUSIVE)
                    } else if (it.toString().contains(" ")) {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            index2,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                        it.setSpan(
                            RelativeSizeSpan(0.8f),
                            index2,
                            it.length,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                },

                SpannableString(if (item.fatGoal == 0.0) {
                    // Same rule as protein, applied to fat intake and fat goal.
                    if (item.completedFat.roundToInt() == 0) "- "
                    else {
                        view.context.getString(
                            R.string.nutrition_value_no_goal,
                            ProgressUtils.checkZeroProgress(item.completedFat.roundToInt().toString())
                        )
                    }
                } else {
                    view.context.getString(
                        R.string.nutrition_value,
                        ProgressUtils.checkZeroProgress(item.completedFat.roundToInt().toString()),
                        item.fatGoal.roundToInt().toString()
                    )
                }
                ).also {
                    val index = it.toString().indexOf("/")
                    val index2 = it.toString().indexOf(" ")
                    // Same split as protein: bold before the first "/" or space, and the remainder
                    // at 0.8 size.
                    if (it.toString().contains("/")) {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            index,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )

                        it.setSpan(RelativeSizeSpan(0.8f), index, it.length, SPAN_INCLUSIVE_INCLUSIVE)
                    } else if (it.toString().contains(" ")) {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            index2,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                        it.setSpan(
                            RelativeSizeSpan(0.8f),
                            index2,
                            it.length,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                },

                SpannableString(if (item.carbsGoal == 0.0) {
                    // Same rule as protein, applied to carbs intake and carbs goal.
                    if (item.completedCarbs.roundToInt() == 0) "- "
                    else {
                        view.context.getString(
                            R.string.nutrition_value_no_goal,
                            ProgressUtils.checkZeroProgress(item.completedCarbs.roundToInt().toString())
                        )
                    }
                } else {
                    view.context.getString(
                        R.string.nutrition_value,
                        ProgressUtils.checkZeroProgress(item.completedCarbs.roundToInt().toString()),
                        item.carbsGoal.roundToInt().toString())
                }
                ).also {
                    val index = it.toString().indexOf("/")
                    val index2 = it.toString().indexOf(" ")
                    // Same split as the other macros. As the last element of the triple, this text
                    // lands in the carbs field.
                    if (it.toString().contains("/")) {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            index,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )

                        it.setSpan(RelativeSizeSpan(0.8f), index, it.length, SPAN_INCLUSIVE_INCLUSIVE)
                    } else if (it.toString().contains(" ")) {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            index2,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                        it.setSpan(
                            RelativeSizeSpan(0.8f),
                            index2,
                            it.length,
                            SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }

            )
        }
    }
}
