/*
 * Callback that reports a selected tab position; the companion names positions 1 and 2.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

interface OnTabSelectListener {
    fun onTabSelected(tabPosition: Int)
    companion object {
        val EXERCISES=1
        val REP_N_WEIGHT=2
    }
}
