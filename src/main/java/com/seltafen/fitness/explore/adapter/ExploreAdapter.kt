package com.seltafen.fitness.explore.adapter

import com.seltafen.fitness.explore.cell.ExploreCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.delegate.ExploreGridDelegate
import com.seltafen.fitness.explore.delegate.exploreSpaceDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.delegates.CalculateTargetCaloriesDelegate
import com.seltafen.fitness.ui.delegates.CalorieTargetDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Rows of an explore tab: the target calories header (or the prompt to calculate it), grid sections
 * whose items are drawn by ExploreGridMultiAdapter, and spacers. Every click goes to the listener.
 */
class ExploreAdapter(listener: ExploreCellClickListener) : ListDelegationAdapter<List<Cell>>() {

    interface ExploreCellClickListener {
        fun onItemClick(cell: ExploreItemCell)
        fun onItemBookmarkClicked(exploreCell: ExploreItemCell)
        fun onSeeMoreClicked(exploreItemCell: ExploreCell)
        fun onSkipClicked()
        fun openOnBoardingClick()
        fun calorieInfoClick()
    }

    init {
        // Each row type has one delegate. Clicks from any delegate go to the same listener.
        delegatesManager.addDelegate(CalorieTargetDelegate(listener::calorieInfoClick))
            .addDelegate(CalculateTargetCaloriesDelegate(listener::openOnBoardingClick))
            .addDelegate(ExploreGridDelegate(listener))
            .addDelegate(exploreSpaceDelegate())
        // The adapter starts with an empty list, so it always has one before the first
        // updateItems.
        setItems(listOf())
    }

    /**
     * Replaces the list and redraws all rows; no diffing is done.
     */
    fun updateItems(list: List<Cell>) {
        setItems(list)
        // setItems alone does not redraw, so every row is invalidated.
        notifyDataSetChanged()
    }
}
