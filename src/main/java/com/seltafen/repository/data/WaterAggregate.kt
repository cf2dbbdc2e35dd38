/*
 * Wraps a single total of water as a Double, keyed "total" for both Gson and Firestore.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class WaterAggregate(
    @SerializedName("total")
    @get:PropertyName("total")
    @set:PropertyName("total")
    var total: Double = 0.0
) : Model()
