package com.seltafen.repository.data

/**
 * All fields are nullable, so an unset reading stays distinct from a measured zero.
 */
data class WorkoutFitnessData(
    var heartRateMin: Int? = null,
    var heartRateMax: Int? = null,
    var heartRateAvg: Int? = null,
    var calories: Int? = null
)
