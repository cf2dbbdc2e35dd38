/*
 * Holds maximum duration, reps and weight for an exercise under the same snake_case keys for both
 * Firestore and Gson, with zero defaults when a key is absent.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class ExerciseMax(
    @get:PropertyName("max_duration")
    @set:PropertyName("max_duration")
    @SerializedName("max_duration")
    var maxDuration: Int = 0,
    @get:PropertyName("max_reps")
    @set:PropertyName("max_reps")
    @SerializedName("max_reps")
    var maxReps: Int = 0,
    @get:PropertyName("max_weight")
    @set:PropertyName("max_weight")
    @SerializedName("max_weight")
    var maxWeight: Double = 0.0,
) : Model()
