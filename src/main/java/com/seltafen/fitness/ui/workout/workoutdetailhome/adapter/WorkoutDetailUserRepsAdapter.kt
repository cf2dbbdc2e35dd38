package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailExerciseSeparatorDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailUserRepsCardHeaderDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailsUserRepsDelegate

/**
 * List of the reps and weights tab: group headers, one row per exercise with its logged sets, and
 * separators. Taps on an exercise row go to buttonClick.
 */
class WorkoutDetailUserRepsAdapter(modelList: List<Cell>, buttonClick: ButtonClickListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        // Each delegate claims one cell type. If no delegate accepts a cell, the delegates manager
        // throws while binding.
        delegatesManager.addDelegate(WorkoutDetailUserRepsCardHeaderDelegate())
            .addDelegate(WorkoutDetailsUserRepsDelegate(buttonClick::onCellClick))
            .addDelegate(WorkoutDetailExerciseSeparatorDelegate())
        setItems(modelList)
    }

    /**
     * The exercise row delegate receives onCellClick as a function reference.
     */
    interface ButtonClickListener {
        fun onCellClick(cell: Cell)
    }

    fun updateList(list: List<Cell>) {
        setItems(list)
        // Without a diff the whole list rebinds and there are no item animations.
        notifyDataSetChanged()
    }
}
