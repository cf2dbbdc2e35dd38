/*
 * Click callback for one activity tile in StatsActivityGridAdapter; it captures the tile's type,
 * view, holder and item at construction and forwards each click to the holder's adapter.
 */
package com.seltafen.fitness.modules.progress.adapter

import android.view.View
import com.seltafen.fitness.modules.progress.cell.StatsActivityModel
import com.seltafen.fitness.ui.data.ActivityViewType

// Click on an activity tile: reports the adapter's cell together with the tile's type
internal class StatsActivityTileClickHandler(
    val type: ActivityViewType,
    val view: View,
    val holder: StatsActivityGridAdapter.StatsActivityViewHolder,
    val item: StatsActivityModel
) : Function1<View, Unit> {

    /**
     * The tapped tile's item and view are ignored; the report always carries the adapter's cell
     * plus this tile's type.
     */
    override fun invoke(it: View) {
        // Both the adapter and its cell are read through holder.adapter at click time.
        holder.adapter.onCellClick(holder.adapter.cell, type)
    }
}
