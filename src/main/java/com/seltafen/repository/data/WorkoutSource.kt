/*
 * Lists where a workout came from, each with a lowercase string.
 */
package com.seltafen.repository.data

enum class WorkoutSource(val value: String) {
    SCHEDULE("schedule"),
    EXPLORE("explore"),
    MANUAL("manual")
}
