/*
 * Renders an explore grid of mixed cell types, each drawn by the delegate registered for it. The
 * one click listener goes to the four delegates that take it. The initial model list is set at
 * construction, so the grid has content before any updateItems call.
 */
package com.seltafen.fitness.explore.adapter

import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.delegate.detailDescriptionDelegate
import com.seltafen.fitness.explore.delegate.detailTitleDelegate
import com.seltafen.fitness.explore.delegate.exploreImageDelegate
import com.seltafen.fitness.explore.delegate.exploreQuoteDelegate
import com.seltafen.fitness.explore.delegate.exploreTextBelowImageDelegate
import com.seltafen.fitness.explore.delegate.exploreTextOverImageDelegate
import com.seltafen.fitness.explore.delegate.skipDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ExploreGridMultiAdapter(modelList: List<ExploreItemCell>, listener: ExploreAdapter.ExploreCellClickListener) : ListDelegationAdapter<List<Cell>>() {

    init {
        // The manager tries delegates in this order and uses the first that accepts a cell, so
        // reordering matters if two delegates accept the same cell.
        delegatesManager.addDelegate(detailTitleDelegate())
            .addDelegate(detailDescriptionDelegate())
            .addDelegate(exploreQuoteDelegate())
            .addDelegate(skipDelegate(listener))
            .addDelegate(exploreTextOverImageDelegate(listener))
            .addDelegate(exploreTextBelowImageDelegate(listener))
            .addDelegate(exploreImageDelegate(listener))
        setItems(modelList)
    }

    fun updateItems(list: List<Cell>) {
        setItems(list)
        notifyDataSetChanged()
    }

}
