/*
 * Renders a StatsActivityCell as a card holding a nested grid of its activity models, inflated
 * from cell_stats_activity. On every bind the holder builds a fresh StatsActivityGridAdapter for
 * the cell's models, picks a one- or two-column grid, and hides the grid when the cell has no
 * models. The onCellClick callback given to the constructor receives taps on the whole card and is
 * also handed to the grid adapter.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.adapter.StatsActivityGridAdapter
import com.seltafen.fitness.modules.progress.cell.StatsActivityCell
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.ActivityViewType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class StatsActivityDelegate(
    private val onCellClick: (Cell, activityType: ActivityViewType) -> Unit,
    statsRangeType: StatsRangeType
) : AbsListItemAdapterDelegate<StatsActivityCell, Cell, StatsActivityDelegate.StatsActivityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): StatsActivityViewHolder {
        return StatsActivityViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_stats_activity,
                parent,
                false
            ), onCellClick
        )
    }

    /**
     * Claims only StatsActivityCell items, so other cell types in the same list fall through to
     * other delegates.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is StatsActivityCell
    }

    override fun onBindViewHolder(
        item: StatsActivityCell,
        holderStats: StatsActivityViewHolder,
        payloads: MutableList<Any>
    ) {
        holderStats.bind(item)
    }

    inner class StatsActivityViewHolder(itemView: View, private val onClick: (Cell, activityType: ActivityViewType) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: StatsActivityCell) {
            if (item.activityModels.isNotEmpty()) {
                // A new grid adapter is made on each bind, so the nested list shows the current
                // cell's models rather than those of the cell the recycled holder showed before.
                val statsActivityGrid = StatsActivityGridAdapter(item.activityModels, item, onCellClick)

                // The grid is shown here and hidden below when the cell has no models, so a
                // recycled holder never keeps a previous cell's grid visible.
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).visibility = View.VISIBLE
                // Span count: a single model gets one full-width column and any other count gets
                // two, so three models lay out as two rows with the second half filled.
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).layoutManager =
                    GridLayoutManager(itemView.context, if (item.activityModels.size == 1) 1 else 2)
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).adapter = statsActivityGrid
            } else {
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).visibility = View.GONE
            }
            // The listener is replaced on every bind so a tap reports the item now shown, and a
            // tap on the card itself is always reported as ActivityViewType.STEPS, whatever models
            // the cell holds.
            itemView.setSafeOnClickListener {
                onCellClick(item, ActivityViewType.STEPS)
            }
        }

    }

}
