/*
 * Shows a MealPlanTitleCell as a header row with the meal's display name and, when present, its
 * description. The adapter sends title cells here through isForViewType, and bind fills the two
 * texts.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.MealPlanTitleCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class MealPlanTitleDelegate :
  AbsListItemAdapterDelegate<MealPlanTitleCell, Cell, MealPlanTitleDelegate.CardAdapterViewHolder>() {
  override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
    return item is MealPlanTitleCell
  }

  override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
    return CardAdapterViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.item_meal_plan_title, parent, false)
    )
  }

  override fun onBindViewHolder(
    item: MealPlanTitleCell,
    holder: CardAdapterViewHolder,
    payloads: MutableList<Any>
  ) = holder.bind(item)

  /**
   * Not inner, since binding needs nothing from the delegate.
   */
  class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(
      headerCell: MealPlanTitleCell
    ) {
      itemView.apply {

        findViewById<AppCompatTextView>(R.id.tvMealTitle).text =
          headerCell.meal?.display_name

        // Trimming makes a whitespace-only desc count as empty, and a null meal or desc also gives
        // false, so only text with visible characters passes true.
        Visibility(headerCell.meal?.desc?.trim().isNullOrEmpty().not(), findViewById<AppCompatTextView>(R.id.tvMealDesc))
        // The untrimmed desc is what gets shown.
        findViewById<AppCompatTextView>(R.id.tvMealDesc).text =
          headerCell.meal?.desc

      }
    }
  }
}
