/*
 * Lists workout cells only, through the same WorkoutDelegate the home card adapter uses; no
 * delegate is registered here for any other Cell type.
 */
package com.seltafen.fitness.ui.home.cardView.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.OnWorkoutDelegateClickListener
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.WorkoutDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class WorkoutListAdapter(
    onWorkoutDelegateClickListener: OnWorkoutDelegateClickListener,
) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(WorkoutDelegate(onWorkoutDelegateClickListener))
    }
    /**
     * Replaces the items and redraws every row.
     */
    fun setData(data:List<Cell>){
        setItems(data)
        notifyDataSetChanged()
    }
}
