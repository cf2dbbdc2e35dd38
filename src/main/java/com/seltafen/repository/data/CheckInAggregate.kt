/*
 * Holds one check-in aggregate as a free-form map, stored under the "data" key by both Firestore
 * and Gson.
 */
package com.seltafen.repository.data

import androidx.annotation.Keep
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

@Keep
data class CheckInAggregate constructor(
    @get:PropertyName("data")
    @set:PropertyName("data")
    @SerializedName("data")
    var data: HashMap<String, Any>? = null
) : Model()
