/*
 * Wraps a list of target entries for Gson and Firestore serialization.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * Both annotations store `data` under the key "exCount", so JSON and Firestore documents use that
 * name instead of "data".
 */
data class WorkoutTarget(
    @SerializedName("exCount")
    @get:PropertyName("exCount") @set:PropertyName("exCount")
    var data: List<WorkoutTargetInfo>? = listOf()
) : Model() {

}
