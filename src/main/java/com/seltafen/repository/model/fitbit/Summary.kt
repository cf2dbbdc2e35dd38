package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

/**
 * A day's activity totals; every field is nullable, so any key may be missing.
 */
data class Summary(
    @field:Json(name = "activityCalories")
    val activityCalories: Int?,
    @field:Json(name = "caloriesBMR")
    val caloriesBMR: Int?,
    @field:Json(name = "caloriesOut")
    val caloriesOut: Int?,
    @field:Json(name = "steps")
    val steps: Int?,
    @field:Json(name = "floors")
    val floors: Int?,
    @field:Json(name = "fairlyActiveMinutes")
    val fairlyActiveMinutes: Int?,
    @field:Json(name = "veryActiveMinutes")
    val veryActiveMinutes: Int?,
    @field:Json(name = "lightlyActiveMinutes")
    val lightlyActiveMinutes: Int?,
    @field:Json(name = "distances")
    val distances: List<DistancesItem>?,
)
