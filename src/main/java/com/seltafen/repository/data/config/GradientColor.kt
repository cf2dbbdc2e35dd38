/*
 * Holds one gradient's start and end color strings, mapped from same-named Firestore fields.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

/**
 * Both default to null.
 */
data class GradientColor constructor(
    @get:PropertyName("endColor")
    @set:PropertyName("endColor")
    var endColor: String? = null,
    @get:PropertyName("startColor")
    @set:PropertyName("startColor")
    var startColor: String? = null
)
