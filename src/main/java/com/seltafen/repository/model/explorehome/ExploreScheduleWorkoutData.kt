/*
 * Moshi model pairing an optional main workout with an optional list of other workouts.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

data class ExploreScheduleWorkoutData(
    @Json(name = "main") val main: ExploreScheduleWorkout? = null,
    @Json(name = "other") val other: List<ExploreScheduleWorkout>? = null
)
