/*
 * Pairs an optional int value with a required flag under Firestore keys.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class WaterData(
    @get:PropertyName("value")
    @set:PropertyName("value")
    var value: Int? = 0,
    @get:PropertyName("required")
    @set:PropertyName("required")
    var required: Boolean? = false
)
