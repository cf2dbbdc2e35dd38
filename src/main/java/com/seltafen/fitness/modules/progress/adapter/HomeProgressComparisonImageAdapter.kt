/*
 * Displays comparison image cells through three delegates. setData replaces the whole list and
 * redraws every row, with no per-item diffing.
 */
package com.seltafen.fitness.modules.progress.adapter

import com.seltafen.fitness.modules.progress.adapter.delegate.homeProgressionComparisonEmptyImageDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.homeProgressionComparisonImageDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.homeProgressionComparisonSingleImageDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class HomeProgressComparisonImageAdapter(interactionListener: ComparisonInteractionListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        // Only the first delegate gets the listener, so only the cells it renders can report
        // clicks, and they report them by adapter position rather than by cell.
        delegatesManager.addDelegate(homeProgressionComparisonImageDelegate(interactionListener))
            .addDelegate(homeProgressionComparisonSingleImageDelegate())
            .addDelegate(homeProgressionComparisonEmptyImageDelegate())
    }

    fun setData(modelList: List<Cell>) {
        setItems(modelList)
        notifyDataSetChanged()
    }

    interface ComparisonInteractionListener {
        fun onClicked(position: Int)
    }
}
