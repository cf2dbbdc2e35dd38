/*
 * Puts a fixed list of cells on screen, with ExerciseInstructionDelegate rendering the instruction
 * cells.
 */
package com.seltafen.fitness.ui.workout.exercisedetail.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.exercisedetail.adapter.delegate.ExerciseInstructionDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ExerciseInstructionAdapter(list: List<Cell>) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(ExerciseInstructionDelegate())
        // The items are set once here, at construction.
        setItems(list)
    }
}
