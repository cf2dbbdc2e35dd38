/*
 * Pairs a system string with a text string, each mapped from same-named Firestore fields.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

data class Option constructor(
    @get:PropertyName("system")
    @set:PropertyName("system")
    var system: String? = null,
    @get:PropertyName("text")
    @set:PropertyName("text")
    var text: String? = null
)
