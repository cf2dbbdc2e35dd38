/*
 * Describes a compliance mark as an integer below, a color string and a label, each read from
 * same-named Firestore fields.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

data class StatsComplianceMarkConfig(
    @get:PropertyName("below")
    @set:PropertyName("below")
    var below: Int? = null,

    @get:PropertyName("color")
    @set:PropertyName("color")
    var color: String? = null,

    @get:PropertyName("label")
    @set:PropertyName("label")
    var label: String? = null
)
