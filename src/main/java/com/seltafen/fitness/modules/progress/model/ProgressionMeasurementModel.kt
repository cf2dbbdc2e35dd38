/*
 * Holds one tracked measurement with its unit, optional start and end readings, change direction
 * and optional target; serializable.
 */
package com.seltafen.fitness.modules.progress.model

import java.io.Serializable

data class ProgressionMeasurementModel(
    val firestoreKey: String,
    val name: String,
    val startValue: ProgressionValueModel? = null,
    val endValue: ProgressionValueModel? = null,
    val isPositiveChange: Boolean? = null,
    val target: Double? = null,
    val unitType: String
) : Serializable
