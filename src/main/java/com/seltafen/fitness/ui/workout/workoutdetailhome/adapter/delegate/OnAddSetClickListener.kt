/*
 * Callback for the user asking to add a set; it takes no arguments.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

interface OnAddSetClickListener {
    fun onAddSet()
}
