/*
 * Binds a meal-plan header row through Kotlin synthetic accessors inside with(itemView). The row
 * shows the tag text, rounded calories, the meal time and the notes. Visibility is passed a flag
 * for each optional view: the calories pair depends on the rounded value being positive, the time
 * and notes each depend on their text not being null or empty, and the separator depends on the
 * adapter position.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.MealPlanHeaderCell
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.layout_item_suggested_meal_header.view.*
import kotlin.math.roundToInt

class MealPlanHeaderDelegate : AbsListItemAdapterDelegate<MealPlanHeaderCell, Cell, MealPlanHeaderDelegate.CardAdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_suggested_meal_header, parent, false))
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is MealPlanHeaderCell
    }

    override fun onBindViewHolder(item: MealPlanHeaderCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(headerCell: MealPlanHeaderCell) {
            with(itemView) {
                // Only the row at adapter position 1 passes false for topSepearator; every other
                // position, including 0, passes true.
                Visibility(adapterPosition != 1, topSepearator)
                textMealType.text = headerCell.tagValue

                headerCell.mealGroup.calories?.let {
                    // Calories are rounded before the check. For example, 0.4 rounds to 0 and
                    // fails the mealCalories > 0 test, so textTotalCal and tvCals get false, while
                    // 249.6 becomes 250 and is shown.
                    val mealCalories = headerCell.mealGroup.calories?.roundToInt() ?: -1
                    val visibility = mealCalories > 0
                    Visibility(visibility, textTotalCal, tvCals)
                    if (visibility) {
                        textTotalCal.text = "${mealCalories}"
                    }
                } ?: Visibility(false, textTotalCal, tvCals)

                Visibility(!headerCell.mealGroup.iftime.isNullOrEmpty(), textMealTime)
                // The text is assigned even when iftime is null or empty. The two patterns passed
                // are a 24-hour form and a 12-hour form with an AM/PM marker.
                textMealTime.text = DateHelper.formatDate("HH:mm", "hh:mm a", headerCell.mealGroup.iftime)

                Visibility(!headerCell.mealGroup.notes.isNullOrEmpty(), tvMealNotes)
                // Notes are assigned unconditionally, so a recycled row's text is always
                // overwritten, even with null.
                tvMealNotes.text = headerCell.mealGroup.notes
            }
        }
    }
}
