/*
 * Lists the workout detail pager's tabs, each with its title and page index.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter

enum class WorkoutTab (val displayName:String, val position:Int) {
    TAB_EXERCISES("Exercises",0),
    TAB_REPS_WEIGHTS("Reps & Weights",1)
}
