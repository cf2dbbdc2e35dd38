/*
 * Two workout kinds, default and yoga, each with a lowercase string value.
 */
package com.seltafen.fitness.modules.workout.utils

enum class WorkoutType(val value: String) {
    DEFAULT("default"),
    YOGA("yoga")
}
