/*
 * Holds a water entry whose time is kept as seconds and nanoseconds and exposed as a Firebase
 * Timestamp.
 */
package com.seltafen.fitness.modules.home.model

import com.google.firebase.Timestamp

import java.io.Serializable

data class WaterEntryData(
    val primaryValue: Double? = null,
    val secondaryValue: String? = null,
    var nanoseconds: Int?,
    var seconds: Long?
) : Serializable {
    var timestamp: Timestamp?
        get() {
            // If either part is null, the getter returns null.
            return if (seconds != null && nanoseconds != null) {
                Timestamp(seconds!!, nanoseconds!!)
            } else {
                null
            }
        }
        set(value) {
            // Setting null clears both parts.
            nanoseconds = value?.nanoseconds
            seconds = value?.seconds
        }
}
