/*
 * Draws a CustomMealHeaderCell as a header row in a list of Cell items. isForViewType claims those
 * cells, onCreateViewHolder inflates item_nutrition_picker_header, and bind copies the cell's
 * header and desc into pickerHeader and pickerSubHeader. Unlike the other two delegates, it takes
 * no listeners and sets no click handling.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.CustomMealHeaderCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_nutrition_picker_header.view.*

class CustomMealHeaderDelegate :
    AbsListItemAdapterDelegate<CustomMealHeaderCell, Cell, CustomMealHeaderDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CustomMealHeaderCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false, so RecyclerView adds the row itself.
        val rootView: View =
            inflater.inflate(R.layout.item_nutrition_picker_header, parent, false)
        return CardAdapterViewHolder(rootView)
    }

    override fun onBindViewHolder(
        item: CustomMealHeaderCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    // A nested class and not an inner one, since binding needs no state from the delegate.
    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(headerCell: CustomMealHeaderCell) {
            with(itemView) {
                pickerHeader.text = headerCell.header
                pickerSubHeader.text = headerCell.desc
            }
        }
    }
}
