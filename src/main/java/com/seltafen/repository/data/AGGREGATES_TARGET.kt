/*
 * Target kinds; each value adds _target to the matching aggregate key.
 */
package com.seltafen.repository.data

enum class AGGREGATES_TARGET(val value: String) {
    WORKOUT("workout_target"),
    NUTRITION("nutrition_target"),
    WATER("water_target"),
    ACTIVITY("activity_target");
}
