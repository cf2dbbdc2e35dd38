/*
 * Lists progression cells through two delegates: exercise tiles built with the orientation flag
 * and interaction listener, and an empty card. setData swaps the whole list and refreshes every
 * row.
 */
package com.seltafen.fitness.ui.progress.adapter

import com.seltafen.fitness.modules.progress.adapter.delegate.progressionEmptyCardDelegate
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.progress.adapter.delegate.exerciseProgressionDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ExerciseProgressionAdapter(
    interactionListener: ExerciseInteractionListener,
    isHorizontal: Boolean = false
) :
    ListDelegationAdapter<List<Cell>>() {

    /**
     * The exercise delegate is registered first, so it is checked first when each cell's view type
     * is chosen.
     */
    init {
        delegatesManager
            .addDelegate(exerciseProgressionDelegate(isHorizontal, interactionListener))
            .addDelegate(progressionEmptyCardDelegate())
    }

    fun setData(modelList: List<Cell>) {
        items = modelList
        notifyDataSetChanged()
    }

    /**
     * Implemented by the host and passed into the exercise delegate to receive bookmark and tile
     * taps.
     */
    interface ExerciseInteractionListener  {
        fun onBookmarkClicked(exercise: ProgressionExerciseCell)
        fun onTileClicked(exercise: ProgressionExerciseCell, selectedType: String?)
    }
}
