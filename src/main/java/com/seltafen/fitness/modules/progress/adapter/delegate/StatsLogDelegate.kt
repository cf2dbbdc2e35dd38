/*
 * Renders GraphLogCell entries as rows of cell_stats_log that show a date and a value, passing a
 * tap on a row to the onCellClick callback given to the constructor. The delegate claims only
 * GraphLogCell items, inflates one holder per view, and on each bind fills both texts and decides
 * which divider the row uses.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class StatsLogDelegate(private val onCellClick: (Cell) -> Unit) :
    AbsListItemAdapterDelegate<GraphLogCell, Cell, StatsLogDelegate.StatsLogViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): StatsLogViewHolder {
        return StatsLogViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_stats_log,
                parent,
                false
            ), onCellClick
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is GraphLogCell
    }

    override fun onBindViewHolder(
        item: GraphLogCell,
        holderStats: StatsLogViewHolder,
        payloads: MutableList<Any>
    ) {
        holderStats.bind(item)
    }

    inner class StatsLogViewHolder(itemView: View, private val onClick: (Cell) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: GraphLogCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tvDate).text = item.date
            itemView.findViewById<AppCompatTextView>(R.id.tvValue).text = item.value
            // The two calls get opposite flags from isLast(), so the last row is tied to the
            // full-width divider and every other row to the regular one; both are set on each bind
            // so a recycled holder drops the previous row's divider state.
            Visibility(item.isLast(), itemView.findViewById<View>(R.id.dividerFull))
            Visibility(!item.isLast(), itemView.findViewById<View>(R.id.divider))
            // Registered again on every bind so the callback gets the cell currently shown, not
            // the one this holder was first bound to.
            itemView.setSafeOnClickListener {
                onCellClick(item)
            }
        }

    }

}
