/*
 * Shows a nutrition summary row for NutritionInfoCell items: the delegate inflates
 * cell_nutrition_info and hands each item to CardHolder.bind. That method fills in the serving
 * details, the protein, fat and carb shares as text and progress bars, the gram amounts and the
 * calories. Shares come from the item's stored percentages, or else from its grams and calories.
 * The view's tag records whether a progress bar has already animated.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.NutritionInfoCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.percentage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_nutrition_info.view.*

class NutritionInfoPlanDelegate :
    AbsListItemAdapterDelegate<NutritionInfoCell, Cell, NutritionInfoPlanDelegate.CardHolder>() {

    // Matching by type here is what makes the NutritionInfoCell parameter in onBindViewHolder
    // valid.
    override fun isForViewType(item: Cell, items: List<Cell>, position: Int) =
        item is NutritionInfoCell

    override fun onCreateViewHolder(parent: ViewGroup): CardHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_nutrition_info, parent, false)
        return CardHolder(view)
    }

    override fun onBindViewHolder(item: NutritionInfoCell, holder: CardHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }


    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NutritionInfoCell) {
            itemView.run {
                // A non-recyclable holder is not returned to RecyclerView's pool, so the animation
                // tags set below stay with the view they were set on.
                setIsRecyclable(false)
                Visibility(!item.hideTitle, tvTitle, servingContainer)
                // The quantity views depend only on servingQty. bulletTv is passed here too, but a
                // later call in this method decides its final state.
                Visibility(item.servingQty > 0.0, servingTv, servingNotationTv, bulletTv)
                if (item.servingQty > 0.0) {
                    servingTv.text = item.servingQty.format(2)
                    servingNotationTv.text = item.servingQtyUnit
                }
                Visibility(item.servingSize > 0.0, servingSizeTv, sizeNotationTv)
                if (item.servingSize > 0.0) {
                    servingSizeTv.text = item.servingSize.localUnit(item.servingUnit).format(2)
                    sizeNotationTv.text = item.servingUnit.localUnit()
                }

                val percentage = item.macrosInPercent
                // Without stored percentages, each share is derived from energy: 4 kcal per gram
                // for protein and carbs, and 9 for fat, measured against total calories. For
                // example, 25 g of protein gives 100, which percentage relates to a 400-calorie
                // total.
                val pProtein =
                    percentage?.protein ?: item.macros.protein.times(4).percentage(item.macros.calories)
                val pFat =
                    percentage?.fat ?: item.macros.fat.times(9).percentage(item.macros.calories)
                val pCarbs =
                    percentage?.carbs ?: item.macros.carbs.times(4).percentage(item.macros.calories)

                proteinPercentageTv.text = "${pProtein.format(0)} %"
                fatPercentageTv.text = "${pFat.format(0)} %"
                carbsPercentageTv.text = "${pCarbs.format(0)} %"

                // A maximum of 100 lets the percentage values be used as progress without scaling.
                proteinProgress.maxProgress = 100f
                fatProgress.maxProgress = 100f
                carbsProgress.maxProgress = 100f

                // The tag marks a progress bar whose animation has already run
                if (proteinProgress.tag != true && pProtein > 0) {
                    // This animates from 0 to the share with a duration of 500. A share of zero
                    // leaves both the bar and its tag untouched, so a later bind with a positive
                    // share still animates.
                    proteinProgress.setProgressWithAnimation(0f, 500, pProtein.toFloat())
                    proteinProgress.tag = true
                }

                if (fatProgress.tag != true && pFat > 0) {
                    fatProgress.setProgressWithAnimation(0f, 500, pFat.toFloat())
                    fatProgress.tag = true
                }

                if (carbsProgress.tag != true && pCarbs > 0) {
                    carbsProgress.setProgressWithAnimation(0f, 500, pCarbs.toFloat())
                    carbsProgress.tag = true
                }

                // Calories are formatted with zero decimals, passed through localeDouble, and then
                // formatted again for display.
                caloriesTv.text = item.macros.calories.format(0).localeDouble().format()
                proteinWtTv.text = item.macros.protein.format(1)
                proteinWtNotationTv.text = " g"

                fatWtTv.text = item.macros.fat.format(1)
                fatWtNotationTv.text = " g"

                carbsWtTv.text = item.macros.carbs.format(1)
                carbsWtNotationTv.text = " g"

                // This call comes after the earlier one so that its stricter rule wins: the bullet
                // between quantity and size shows only when both are positive.
                Visibility(item.servingSize > 0 && item.servingQty > 0.0, bulletTv)

                // Only the bottom padding changes, to dimen_20; the other sides keep their current
                // values.
                if (item.hasBottomPadding) {
                    layout_parent.setPadding(
                        layout_parent.paddingLeft,
                        layout_parent.paddingTop,
                        layout_parent.paddingRight,
                        context.resources.getDimensionPixelSize(R.dimen.dimen_20)
                    )
                }
            }
        }
    }
}
