/*
 * Stores one day's water entries as a date string plus an optional list of logs. Gson and
 * Firestore use the same keys.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class Water(
    @SerializedName("date")
    @get:PropertyName("date")
    @set:PropertyName("date")
    var date: String = "",
    @SerializedName("logs")
    @get:PropertyName("logs")
    @set:PropertyName("logs")
    var logs: ArrayList<Logs>? = null
) : Model()
