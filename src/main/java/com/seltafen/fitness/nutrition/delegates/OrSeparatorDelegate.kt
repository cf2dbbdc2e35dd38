/*
 * Draws a divider row for OrSeparatorCell items. It inflates one layout that holds both an OR
 * marker and a plain separator, and each item's isOr flag picks which of the two is shown.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.OrSeparatorCell
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.layout_item_suggested_meal_seperator.view.*

class OrSeparatorDelegate(val addPaddingToSeparator: Boolean = false) :
    AbsListItemAdapterDelegate<OrSeparatorCell, Cell, OrSeparatorDelegate.HeaderViewHolder>() {
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: OrSeparatorCell) = itemView.run {
            // The two holders get opposite flags, so isOr selects the OR marker and its absence
            // selects the plain separator.
            holderOR.toggleVisibility(item.isOr)
            holderSeparator.toggleVisibility(!item.isOr)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup): HeaderViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_item_suggested_meal_seperator,
            parent,
            false
        )
        return HeaderViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        // Matching by type here is what makes the OrSeparatorCell parameter in onBindViewHolder
        // valid.
        return item is OrSeparatorCell
    }

    override fun onBindViewHolder(
        item: OrSeparatorCell,
        holder: HeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

}
