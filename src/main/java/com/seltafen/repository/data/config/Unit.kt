/*
 * Pairs a unit string with a Double conversion factor read from Firestore.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

/**
 * conversion defaults to 1.0 rather than null.
 */
data class Unit(
    @get:PropertyName("conversion")
    @set:PropertyName("conversion")
    var conversion: Double? = 1.0,
    @get:PropertyName("unit")
    @set:PropertyName("unit")
    var unit: String? = null
)
