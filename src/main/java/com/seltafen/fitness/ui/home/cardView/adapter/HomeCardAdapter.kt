/*
 * Shows a mixed list of home-screen cells by registering one adapter delegate per cell type, so
 * each item is bound by the delegate that claims it. Workout cells go to the workout click
 * listener, and check-in cells get no callbacks. The nutrition, water, activities and live-session
 * delegates get method references from one CellListener. Callers swap the whole list through
 * setData, which redraws every row.
 */
package com.seltafen.fitness.ui.home.cardView.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.ActivitiesDelegate
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.CheckInDelegate
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.LiveSessionHomeDelegate
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.NutritionDelegate
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.OnWorkoutDelegateClickListener
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.WaterDelegate
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.WorkoutDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class HomeCardAdapter(
    cellListener: CellListener,
    onWorkoutDelegateClickListener: OnWorkoutDelegateClickListener,
) : ListDelegationAdapter<List<Cell>>() {
    /**
     * Replaces the list as a whole and then calls notifyDataSetChanged, so every visible row is
     * rebound even if only one cell changed.
     */
    fun setData(modelList: List<Cell>) {
        val localPair = modelList
        setItems(localPair)
        updateAdapter()
    }

    private fun updateAdapter() {
        notifyDataSetChanged()
    }

    interface CellListener {
        fun exploreMealPlanClick()
        fun openOnBoardingClick()
        fun onCellClick(cell: Cell)
        fun loadActivityData(cell: Cell)
    }

    init {
        // The manager checks delegates in the order they are added here and gives each item to the
        // first one whose isForViewType returns true.
        this.delegatesManager.addDelegate(WorkoutDelegate(onWorkoutDelegateClickListener)).addDelegate(CheckInDelegate()).addDelegate(
            NutritionDelegate(
                cellListener::onCellClick,
                cellListener::openOnBoardingClick,
                cellListener::exploreMealPlanClick
            )
        ).addDelegate(WaterDelegate(cellListener::onCellClick)).addDelegate(ActivitiesDelegate(cellListener::onCellClick, cellListener::loadActivityData))
            .addDelegate(LiveSessionHomeDelegate(cellListener::onCellClick))

    }
}
