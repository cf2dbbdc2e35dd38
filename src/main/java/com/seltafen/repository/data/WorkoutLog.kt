/*
 * Stores one logged exercise entry for Firestore, with each property bound to a fixed field name,
 * and ranks entries against each other. compareTo and resolvedType both branch on the exercise
 * type, and resolvedType is kept out of Firestore.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

data class WorkoutLog(
    @get:PropertyName("value") @set:PropertyName("value") var value: Int = 0,
    @get:PropertyName("weight") @set:PropertyName("weight") var weight: Double = 0.0,
    @get:PropertyName("duration") @set:PropertyName("duration") var duration: Int = 0,
    @get:PropertyName("completed") @set:PropertyName("completed") var completed: Boolean = false,
    @get:PropertyName("type") @set:PropertyName("type") var type: String? = null
) : Comparable<WorkoutLog> {


    /**
     * Compares by duration for DURATION, by weight for REPS_W_WEIGHT, and by value otherwise; a
     * null stored type falls to value, since resolvedType is not consulted.
     */
    override fun compareTo(other: WorkoutLog): Int {
        if (type == ExerciseType.DURATION.value) {
            return duration.compareTo(other.duration)
        }

        if (type == ExerciseType.REPS_W_WEIGHT.value) {
            return weight.compareTo(other.weight)
        }

        return value.compareTo(other.value)
    }

    // Without an explicit type, infer it from which values were recorded
    @get:Exclude
    val resolvedType: String
        get() {
            var type: String? = type
            if (type == null) {
                // Duration is checked before weight, so duration 30 with weight 20.0 resolves to
                // DURATION.
                if (duration > 0) {
                    type = ExerciseType.DURATION.value
                } else if (weight > 0) {
                    type = ExerciseType.REPS_W_WEIGHT.value
                } else {
                    type = ExerciseType.REPS.value
                }
            }
            return type
        }
}
