/*
 * Describes one BMI band read from Firestore: a numeric threshold named below, a color string and
 * a label, defaulting to zero and empty strings.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

data class BMIInfo(
    @get:PropertyName("below") @set:PropertyName("below")
    var below: Float = 0f,

    @get:PropertyName("color") @set:PropertyName("color")
    var color: String = "",

    @get:PropertyName("label") @set:PropertyName("label")
    var label: String = ""
)
