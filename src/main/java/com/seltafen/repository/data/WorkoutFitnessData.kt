/*
 * Holds optional heart-rate and calorie readings.
 */
package com.seltafen.repository.data

data class WorkoutFitnessData(
    var heartRateMin: Int? = null,
    var heartRateMax: Int? = null,
    var heartRateAvg: Int? = null,
    var calories: Int? = null
)

/**
 * Returns false at the first field that is neither null nor 0. For example, calories = 250 gives
 * false, while all null or all 0 gives true.
 */
fun WorkoutFitnessData.hasEmptyValue(): Boolean {
    if (heartRateMin != null && heartRateMin != 0)
        return false
    if (heartRateMax != null && heartRateMax != 0)
        return false
    if (heartRateAvg != null && heartRateAvg != 0)
        return false
    if (calories != null && calories != 0)
        return false

    return true
}
