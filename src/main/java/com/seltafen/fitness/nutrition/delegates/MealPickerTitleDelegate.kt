/*
 * Binds picker section titles. The delegate claims PickerHeaderCell items, inflates the picker
 * header layout, and on each bind writes the cell's header text and turns off the sub header view.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.PickerHeaderCell
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_nutrition_picker_header.view.*

/**
 * Section title of the nutrition picker; the header has no sub line.
 */
class MealPickerTitleDelegate :
    AbsListItemAdapterDelegate<PickerHeaderCell, Cell, MealPickerTitleDelegate.CardAdapterViewHolder>() {

    // Only PickerHeaderCell items are claimed; the list and position play no part.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is PickerHeaderCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_nutrition_picker_header, parent, false)
        )
    }

    // Payloads are ignored, so any update rebinds the title in full.
    override fun onBindViewHolder(item: PickerHeaderCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    // Nested rather than inner, since binding needs nothing from the delegate.
    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: PickerHeaderCell) = with(itemView) {
            pickerHeader.text = item.header
            // The sub header is passed false on every bind, so a recycled view shows no leftover
            // sub line.
            pickerSubHeader.toggleVisibility(false)
        }
    }
}
