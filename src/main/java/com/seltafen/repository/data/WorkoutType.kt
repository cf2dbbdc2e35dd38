/*
 * Names three workout kinds, each paired with a lowercase string value.
 */
package com.seltafen.repository.data

enum class WorkoutType(val value: String) {
    WORKOUT("workout"),
    CARDIO("cardio"),
    REST("rest")
}
