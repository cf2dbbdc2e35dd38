@file:JvmName("WorkoutDetailCardExerciseDelegateKt")

package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

/**
 * Display strings for the repetition and duration units.
 */
const val EXERCISE_REP_DISPLAY_TEXT = "reps"

const val EXERCISE_DURATION_DISPLAY_TEXT = "sec"
