/*
 * Holds one timestamped numeric reading, with both properties bound to the "time" and "value" keys
 * for Firestore and Gson mapping.
 */
package com.seltafen.repository.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class Logs(
    @SerializedName("time")
    @get:PropertyName("time")
    @set:PropertyName("time")
    var time: Timestamp? = null,

    @SerializedName("value")
    @get:PropertyName("value")
    @set:PropertyName("value")
    var value: Double = 0.0,
)
