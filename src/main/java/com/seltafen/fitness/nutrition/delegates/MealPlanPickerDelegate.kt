/*
 * Shows a MealPlanItemCell as a meal row with plus and minus buttons inside a delegate-based
 * RecyclerView adapter. The adapter sends cells here through isForViewType, onCreateViewHolder
 * inflates the card, and bind fills the count, name, unit and serving texts. Plus and minus taps
 * go to the add/remove listener and a tap on the whole row goes to the cell-select listener, both
 * shared by every holder.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.MealPlanItemCell
import com.seltafen.fitness.nutrition.adapters.NutritionPickerAdapter
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class MealPlanPickerDelegate(
  val onCellSelectListener: OnCellSelectListener,
  val onAddRemoveMealListener: NutritionPickerAdapter.AddRemoveMealListener
) :
  AbsListItemAdapterDelegate<MealPlanItemCell, Cell, MealPlanPickerDelegate.CardAdapterViewHolder>() {
  override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
    return item is MealPlanItemCell
  }

  override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
    return CardAdapterViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.card_add_meal_item, parent, false)
    )
  }

  override fun onBindViewHolder(
    item: MealPlanItemCell,
    holder: CardAdapterViewHolder,
    payloads: MutableList<Any>
  ) = holder.bind(item)

  /**
   * Declared inner so bind can reach the delegate's two listeners.
   */
  inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(
      cellItem: MealPlanItemCell
    ) {
      itemView.apply {
        // The flag comes from the formatted quantity parsed back, so the minus button and count
        // text follow the same value that the count text shows.
        Visibility(
          cellItem.quantity.format().localeDouble() > 0,
          findViewById<AppCompatImageView>(R.id.minusButton),
          findViewById<AppCompatTextView>(R.id.qtyAddText)
        )
        findViewById<AppCompatTextView>(R.id.qtyAddText).text = cellItem.quantity.format()

        // This check uses the raw quantity: a positive amount picks the add background with the
        // white icon, while zero or a negative amount picks the other style.
        if (cellItem.quantity > 0) {
          findViewById<AppCompatImageView>(R.id.plusButton).setBackgroundResource(R.drawable.add_item_btn_background)
          findViewById<AppCompatImageView>(R.id.plusButton).setImageResource(R.drawable.ic_add_icon_white)
        } else {
          findViewById<AppCompatImageView>(R.id.plusButton).setBackgroundResource(R.drawable.remove_item_btn_background)
          findViewById<AppCompatImageView>(R.id.plusButton).setImageResource(R.drawable.ic_add_icon_blue)
        }
        findViewById<AppCompatTextView>(R.id.tvMeal).text =
          cellItem.recipe?.recipe?.displayNameLocalized

        // A quantity of exactly 0.0 falls back to the food item's quantity, then to the
        // alternative's. For example, 0.0 with a null food quantity and an alternative of 2.0
        // gives 2.0, and if both are null then primaryQty gets null text.
        val quantity =
          if (cellItem.quantity == 0.0) cellItem.foodItem.quantity ?: cellItem.alternative?.quantity else cellItem.quantity

        findViewById<AppCompatTextView>(R.id.primaryQty).text =
          quantity?.let { it.format() }

        findViewById<AppCompatTextView>(R.id.primaryUnit).text =
          cellItem.recipe?.tagValue

        // With no recipe this block is skipped, so the secondary texts and their visibility keep
        // whatever an earlier bind of this recycled holder left.
        cellItem.recipe?.recipe?.let {
          if (it.servingSize > 0) {
            // The serving size is scaled by the shown quantity, or by 1.0 when it is null;
            // servingSize 100 with quantity 2.0 passes 200 to localUnit before formatting with 2.
            findViewById<AppCompatTextView>(R.id.secondaryQty).text =
              context.getString(
                R.string.text_slashValues,
                (it.servingSize * (quantity ?: 1.0)).localUnit(it.servingUnit).format(2)
              )
            findViewById<AppCompatTextView>(R.id.secondaryUnit).text =
              it.servingUnit.localUnit()
            Visibility(
              true,
              findViewById<AppCompatTextView>(R.id.secondaryQty),
              findViewById<AppCompatTextView>(R.id.secondaryUnit)
            )
          } else
            Visibility(
              false,
              findViewById<AppCompatTextView>(R.id.secondaryQty),
              findViewById<AppCompatTextView>(R.id.secondaryUnit)
            )
        }
        Visibility(false, findViewById<View>(R.id.seperator))
        // Listeners are set again on each bind so that a recycled row reports the cell it now
        // shows.
        findViewById<AppCompatImageView>(R.id.plusButton).setOnClickListener {
          onAddRemoveMealListener.onItemAdded(cellItem)
        }
        findViewById<AppCompatImageView>(R.id.minusButton).setOnClickListener {
          onAddRemoveMealListener.onItemRemoved(cellItem)
        }
        setOnClickListener {
          onCellSelectListener.onCellSelected(cellItem)
        }
      }
    }
  }
}
