/*
 * Data model for an exercise's recorded maxima, read and written by both Gson and Firestore under
 * the same snake_case keys. ExerciseMax records are kept in three maps, one per exercise type,
 * next to a map of Boolean flags.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, which gives the class the no-argument constructor that
 * Firestore needs when it builds objects from documents.
 */
data class ExerciseMaxType(
        @SerializedName("name")
        @get:PropertyName("name") @set:PropertyName("name")
        var name: String? = null,
        @SerializedName("bookmark")
        @get:PropertyName("bookmark") @set:PropertyName("bookmark")
        var bookmark: HashMap<String, Boolean>? = null,
        @SerializedName("duration")
        @get:PropertyName("duration") @set:PropertyName("duration")
        var duration: HashMap<String, ExerciseMax>? = null,
        @SerializedName("reps")
        @get:PropertyName("reps") @set:PropertyName("reps")
        var reps: HashMap<String, ExerciseMax>? = null,
        @SerializedName("reps_w_weight")
        @get:PropertyName("reps_w_weight") @set:PropertyName("reps_w_weight")
        var repsAndWeight: HashMap<String, ExerciseMax>? = null
) : Model()
