/*
 * Renders the placeholder row of the stats log list. The delegate claims every StatsLogEmptyCell
 * and inflates the shared stats log row layout. Binding hides the divider and, when the cell has a
 * message, shows it centered in the date field with the value field hidden.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.cell.StatsLogEmptyCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_stats_log.view.*

class StatsLogEmptyDelegate :
    AbsListItemAdapterDelegate<StatsLogEmptyCell, Cell, StatsLogEmptyDelegate.StatsLogViewHolder>() {

    // Matches on type alone, so the list position and the other items play no part.
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int,
    ): Boolean {
        return item is StatsLogEmptyCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): StatsLogViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cell_stats_log, parent, false)
        return StatsLogViewHolder(view)
    }

    override fun onBindViewHolder(
        item: StatsLogEmptyCell,
        holderStats: StatsLogViewHolder,
        payloads: MutableList<Any>,
    ) {
        holderStats.bind(item)
    }

    // Inner class with no use of outer state; it only reads the cell passed to bind.
    inner class StatsLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: StatsLogEmptyCell) {
            // Bind changes visibility and gravity and never restores them, so the view is kept out
            // of the recycle pool and can't carry those changes to another row.
            setIsRecyclable(false)
            Visibility(false, itemView.divider)
            // With an empty message the date and value fields keep whatever the inflated layout
            // gives them.
            if (item.message.isNotEmpty()) {
                itemView.tvDate.text = item.message
                itemView.tvDate.gravity = Gravity.CENTER
                Visibility(false, itemView.tvValue)
            }
        }
    }
}
