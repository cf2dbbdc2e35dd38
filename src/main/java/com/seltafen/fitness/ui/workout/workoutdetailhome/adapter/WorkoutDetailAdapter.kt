/*
 * Draws the workout detail screen from one mixed list of Cell objects, with each cell drawn by one
 * of 14 registered delegates. The delegates cover the header, stats, banner, exercise cards and
 * separators, the cardio sections and the user-reps card. The header, card-exercise and user-reps
 * delegates send taps to ButtonClickListener.onCellClick. The stats delegate gets the
 * OnTabSelectListener for tab changes. updateList swaps in a new list and redraws everything.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.workoutdetailhome.WorkoutBannerDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.CardioCardHeaderDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.CardioDetailDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.CardioFooterDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.CardioHeaderDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnTabSelectListener
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailCardExerciseDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailCardFooterDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailCardHeaderDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailCardSeperatorDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailExerciseSeparatorDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailHeaderDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailUserRepsCardHeaderDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutDetailsUserRepsDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.WorkoutStatsDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class WorkoutDetailAdapter(
    modelList: List<Cell>,
    buttonClick: ButtonClickListener,
    listener: OnTabSelectListener
) : ListDelegationAdapter<List<Cell>>() {

    init {
        // Each buttonClick::onCellClick is a bound reference, so the listener instance given to
        // the constructor stays the target for this adapter's lifetime. To show a cell in this
        // list, one of the delegates added below must accept that cell's type.
        delegatesManager.addDelegate(WorkoutDetailHeaderDelegate(buttonClick::onCellClick))
            .addDelegate(WorkoutStatsDelegate(listener))
            .addDelegate(WorkoutBannerDelegate())
            .addDelegate(WorkoutDetailCardHeaderDelegate())
            .addDelegate(WorkoutDetailCardFooterDelegate())
            .addDelegate(WorkoutDetailCardExerciseDelegate(buttonClick::onCellClick))
            .addDelegate(WorkoutDetailExerciseSeparatorDelegate())
            .addDelegate(WorkoutDetailCardSeperatorDelegate())

            .addDelegate(CardioHeaderDelegate())
            .addDelegate(CardioCardHeaderDelegate())
            .addDelegate(CardioDetailDelegate())
            .addDelegate(CardioFooterDelegate())

            .addDelegate(WorkoutDetailUserRepsCardHeaderDelegate())
            .addDelegate(WorkoutDetailsUserRepsDelegate(buttonClick::onCellClick))

        // Sets the first items without a notify call, because this runs inside the constructor.
        setItems(modelList)
    }

    /**
     * The single callback that the clickable delegates share; the implementer decides what to do
     * based on the runtime type of the cell.
     */
    interface ButtonClickListener {
        fun onCellClick(cell: Cell)
    }

    /**
     * Replaces the items wholesale and redraws every row, with no diffing and no item animations.
     */
    fun updateList(list: List<Cell>) {
        setItems(list)
        notifyDataSetChanged()
    }
}
