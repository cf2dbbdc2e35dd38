/*
 * Reply to a catalog-by-id request, holding a success flag and non-null workout, recipe and
 * schedule lists.
 */
package com.seltafen.repository.model.explorehome

import androidx.annotation.Keep
import com.seltafen.fitness.support.common.Model
import com.squareup.moshi.Json

/**
 * Extending Model lets this reply be passed wherever that base type is expected.
 */
@Keep
data class ExploreCatalogByIdResponse(
    @field:Json(name = "success")
    val success: Boolean,

    @field:Json(name = "workouts")
    val workouts: List<ExploreWorkout>,

    @field:Json(name = "foodrecipes")
    val foodrecipes: List<ExploreRecipe>,

    @field:Json(name = "schedules")
    val schedules: List<ExploreSchedule>
) : Model()
