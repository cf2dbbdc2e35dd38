/*
 * Renders ListDescCell items in a RecyclerView by inflating cell_list_desc and showing the cell's
 * description strings as one comma-separated line. isForViewType routes ListDescCell items here,
 * and onBindViewHolder hands the cell's ListDescModel to the holder's bind.
 */
package com.seltafen.fitness.ui.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.model.layoutModels.ListDescModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.ListDescCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ListDescDelegate : AbsListItemAdapterDelegate<ListDescCell, Cell, ListDescDelegate.ListDescViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): ListDescViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_list_desc, parent, false)
        return ListDescViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ListDescCell
    }

    override fun onBindViewHolder(item: ListDescCell, holder: ListDescViewHolder, payloads: MutableList<Any>) {
        holder.bind(item.listDescModel)
    }

    class ListDescViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ListDescModel) = with(itemView) {
            if (item.descList != null) {
                for (i in 0 until item.descList.orEmpty().size) {
                    // Index 0 replaces the view's existing text, so content left from an earlier
                    // bind is dropped; each later index appends ", " and the next entry, so
                    // ["Squat", "Lunge"] shows "Squat, Lunge".
                    if (i == 0) {
                        this.findViewById<AppCompatTextView>(R.id.tvDesc).text = item.descList?.getOrNull(i)
                    } else {
                        this.findViewById<AppCompatTextView>(R.id.tvDesc).text =
                            this.findViewById<AppCompatTextView>(R.id.tvDesc).text.toString() +
                            ", " + item.descList?.getOrNull(i)
                    }
                }
            }
        }
    }
}
