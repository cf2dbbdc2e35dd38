/*
 * Shows each CategoryPickCell as a single-text row. isForViewType claims those cells,
 * onCreateViewHolder inflates item_meal_category_pick, and bind writes the cell's tagValue into
 * mealCategory. A tap anywhere on the row passes the bound cell to onCellSelectListener.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.CategoryPickCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_meal_category_pick.view.*

class CategoryPickerDelegate(
    val onCellSelectListener: OnCellSelectListener
) : AbsListItemAdapterDelegate<CategoryPickCell, Cell, CategoryPickerDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CategoryPickCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rootView: View = inflater.inflate(R.layout.item_meal_category_pick, parent, false)
        return CardAdapterViewHolder(rootView)
    }

    override fun onBindViewHolder(
        item: CategoryPickCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so each bind redraws the label.
        holder.bind(item)
    }

    // Inner so that the click lambda can reach the delegate's onCellSelectListener.
    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CategoryPickCell) {
            with(itemView) {
                mealCategory.text = item.tagValue
                // Set on every bind, so a recycled row reports the cell it currently displays and
                // not the one it was created for.
                setOnClickListener {
                    onCellSelectListener.onCellSelected(item)
                }

            }

        }

    }
}
