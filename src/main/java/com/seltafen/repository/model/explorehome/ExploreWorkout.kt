/*
 * Holds one workout entry parsed by Moshi, each property read from the JSON key named in its
 * annotation.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.fitness.support.common.Model
import com.squareup.moshi.Json

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON leaves that field
 * null.
 */
data class ExploreWorkout(
        @Json(name = "_id") val _id: String? = null,
        @Json(name = "ref_name") val ref_name: String? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "thumbnail") val thumbnail: String? = null,
        @Json(name = "dtype") val dtype: String? = null,
        @Json(name = "duration") val duration: Int? = null,
        @Json(name = "sub_type") val sub_type: String? = null,
        @Json(name = "intensity") val intensity: String? = null,
        @Json(name = "target_area") val target_area: List<String>? = null
) : Model()
