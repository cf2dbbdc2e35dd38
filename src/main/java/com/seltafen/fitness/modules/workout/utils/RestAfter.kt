/*
 * Two rest points, set and exercise, each with a lowercase string value.
 */
package com.seltafen.fitness.modules.workout.utils

enum class RestAfter(val value: String) {
    SET("set"),
    EXERCISE("exercise")
}
