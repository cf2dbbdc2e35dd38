/*
 * Holds a free-form data map plus a map of photo keys to booleans. The data field is named for
 * both Firestore and Gson, while photos has only the Firestore name annotation.
 */
package com.seltafen.repository.data

import androidx.annotation.Keep
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

@Keep
data class CheckInAggregates constructor(
    @get:PropertyName("data")
    @set:PropertyName("data")
    @SerializedName("data")
    var data: HashMap<String, Any>? = null,
    @get:PropertyName("photos")
    @set:PropertyName("photos")
    var photos: HashMap<String, Boolean>? = null,
) : Model()
