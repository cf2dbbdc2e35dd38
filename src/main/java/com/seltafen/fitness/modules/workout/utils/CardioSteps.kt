/*
 * Value type for one cardio step; only suffix is non-null, and the other fields may be absent.
 */
package com.seltafen.fitness.modules.workout.utils

data class CardioSteps(
    val name: String?,
    val duration: Int?,
    val suffix: String,
    val rotationText: String?
)
