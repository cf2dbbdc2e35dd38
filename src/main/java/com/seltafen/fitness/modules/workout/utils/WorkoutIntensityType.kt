/*
 * Three intensity levels, each tied to a lowercase string held in value.
 */
package com.seltafen.fitness.modules.workout.utils

enum class WorkoutIntensityType(val value: String) {
    LOW("low"),
    MODERATE("moderate"),
    HIGH("high")
}
