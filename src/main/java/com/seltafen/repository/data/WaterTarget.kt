/*
 * Holds an integer water target under the key "total" for Gson and Firestore.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class WaterTarget(
    @SerializedName("total")
    @get:PropertyName("total")
    @set:PropertyName("total")
    var total: Int = 0
) : Model()
