/*
 * Three exercise kinds, each tied to a lowercase string held in value.
 */
package com.seltafen.fitness.modules.workout.utils

enum class ExerciseType(val value: String) {
    REPS("reps"),
    DURATION("duration"),
    REPS_W_WEIGHT("reps_w_weight")
}
