/*
 * Drives a set-editing list through two delegates: one draws the editable set rows and the other
 * draws a trailing add-set row. The add-set delegate never sees EditRepsInteractionListener. It
 * gets only a small OnAddSetClickListener whose onAddSet forwards to onCellAdded. Only updateList
 * appends the add row, so the list passed to the constructor shows exactly as given.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter

import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseRepsEditCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.ExerciseRepsAddNewCell
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnAddSetClickListener
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.UserRepsAddDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.UserRepsEditDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class UserRepsEditAdapter(modelList: List<Cell>, listener: EditRepsInteractionListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        // Wraps the full listener so the add delegate can reach only onCellAdded.
        val addSetClickListener: OnAddSetClickListener = object : OnAddSetClickListener {
            override fun onAddSet() = listener.onCellAdded()
        }
        delegatesManager.addDelegate(UserRepsEditDelegate()).addDelegate(UserRepsAddDelegate(addSetClickListener))
        setItems(modelList)
    }

    interface EditRepsInteractionListener {
        fun onCellDeleted(cell: ExerciseRepsEditCell)
        fun onCellAdded()
        fun onCellRepCountChanged(newCount: Double, cell: ExerciseRepsEditCell)
        fun onCellWeightCountChanged(newCount: String, cell: ExerciseRepsEditCell)
    }

    fun updateList(list: List<Cell>) {
        // Works on a copy so the caller's list is not changed; for example, 3 set cells become 4
        // items, and the last is an ExerciseRepsAddNewCell.
        val updatedList = list.toMutableList()
        updatedList.add(ExerciseRepsAddNewCell())
        setItems(updatedList)
        // Redraws every row, because no per-item change is computed.
        notifyDataSetChanged()
    }
}
