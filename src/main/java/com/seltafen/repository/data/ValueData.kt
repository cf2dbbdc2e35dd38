/*
 * Holds a single nullable string mapped to a Firestore "value" field.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class ValueData(
    @get:PropertyName("value")
    @set:PropertyName("value")
    var value: String? = null
)
