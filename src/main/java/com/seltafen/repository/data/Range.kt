/*
 * Maps a Firestore document with four single-letter keys; s defaults to 0, while d, t and o stay
 * null when absent.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class Range(
    @get:PropertyName("s") @set:PropertyName("s") var s: Int = 0,
    @get:PropertyName("d") @set:PropertyName("d") var d: Int? = null,
    @get:PropertyName("t") @set:PropertyName("t") var t: Boolean? = null,
    @get:PropertyName("o") @set:PropertyName("o") var o: Int? = null
) : Model()
