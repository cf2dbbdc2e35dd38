/*
 * Two HIIT segment kinds whose value strings have capitals and spaces, unlike the lowercase values
 * elsewhere.
 */
package com.seltafen.fitness.modules.workout.utils

enum class HIITCardioType(val value: String) {
    HIGH_INTENSITY("High Intensity"),
    STEADY_STATE("Steady State")
}
