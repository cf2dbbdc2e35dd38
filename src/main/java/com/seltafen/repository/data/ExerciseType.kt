/*
 * Maps each exercise measurement type to its stored string key.
 */
package com.seltafen.repository.data

enum class ExerciseType(val value: String) {
    REPS("reps"),
    DURATION("duration"),
    REPS_W_WEIGHT("reps_w_weight")
}
