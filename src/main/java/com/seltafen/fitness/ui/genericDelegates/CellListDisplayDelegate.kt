/*
 * Shows a read-only key and value row for ListDisplayCell items in a RecyclerView adapter built
 * with AdapterDelegates. A full bind sets the key, the value and the bottom border. A partial bind
 * that carries a CellListDisplayPayload replaces only the value text.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.ListDisplayCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_list_display.view.*

class CellListDisplayDelegate : AbsListItemAdapterDelegate<ListDisplayCell, Cell, CellListDisplayDelegate.ListDisplayViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ListDisplayCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): ListDisplayViewHolder {
        return ListDisplayViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_list_display, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: ListDisplayCell,
        holder: ListDisplayViewHolder,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is used, and it must be a CellListDisplayPayload because the cast
        // is unchecked. The key and border keep whatever the last full bind set.
        if (payloads.isNotEmpty()){
            val payload = payloads[0] as CellListDisplayPayload
            holder.itemView.tvValue.text = payload.value
        } else{
            holder.bind(item.key, item.value, item.border)
        }
    }

    class ListDisplayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(key: String, value: String, border: Boolean) {
            itemView.tvKey.text = key
            itemView.tvValue.text = value

            // INVISIBLE, unlike GONE, keeps the border's space, so the row height is the same with
            // or without the border.
            if (border) {
                itemView.bottomBorder.visibility = View.VISIBLE
            } else {
                itemView.bottomBorder.visibility = View.INVISIBLE
            }
        }
    }
}
