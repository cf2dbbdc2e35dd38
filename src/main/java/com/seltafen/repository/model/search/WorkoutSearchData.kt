/*
 * Moshi model pairing an optional "_id" with the ExploreWorkout read from "data".
 */
package com.seltafen.repository.model.search

import com.seltafen.repository.model.explorehome.ExploreWorkout
import com.squareup.moshi.Json

data class WorkoutSearchData(
    @field:Json(name = "_id") val  id: String? = null,
    @field:Json(name = "data") val workout: ExploreWorkout
)
