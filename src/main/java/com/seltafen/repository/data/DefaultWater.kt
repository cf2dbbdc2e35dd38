/*
 * Maps a water entry from Firestore, with both fields nullable but defaulting to false and 0.0.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * The defaults apply only when a key is absent.
 */
data class DefaultWater(
    @get:PropertyName("isUserAdded") @set:PropertyName("isUserAdded") var isUserAdded: Boolean? = false,
    @get:PropertyName("volume") @set:PropertyName("volume") var volume: Double? = 0.0
)
