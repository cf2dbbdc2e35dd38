/*
 * Holds a workout target made of an exercise count and a duration; both map to the same key names
 * for Gson and for Firestore, and both default to 0.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class WorkoutTargetInfo(
    @SerializedName("exCount") @get:PropertyName("exCount") @set:PropertyName("exCount")
    var exCount: Int? = 0,
    @SerializedName("duration") @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int? = 0
) : Model()
