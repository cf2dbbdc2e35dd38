/*
 * Callbacks for an exercise cell's more-info and note actions.
 */
package com.seltafen.fitness.ui.workout

interface ExPickerItemListener {

    fun onMoreInfoClick(cell: ExerciseCell)
    fun onNoteClick(cell: ExerciseCell)
}
