/*
 * A dated reading of a measurement; both fields are mutable.
 */
package com.seltafen.fitness.modules.progress.model

import java.io.Serializable

data class ProgressionValueModel(
    var date: String,
    var value: Double
) : Serializable
