/*
 * Holds one meal program decoded by Moshi, whose @Json annotations map wire keys such as desc to
 * properties; ExploreMealScheduleResponse carries it and its extension functions read the start
 * and locale fields.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

/**
 * All properties but data default to null, so data must always be given; min_start, weekday_start
 * and weekday_align are var and may change after decoding.
 */
data class ExploreMealSchedule(
    @Json(name = "id")
    val id: String? = null,

    @Json(name = "title")
    val title: String? = null,

    @Json(name = "title_locales")
    val title_locales: Map<String, String>? = null,

    @Json(name = "ref_name")
    val ref_name: String? = null,

    @Json(name = "desc")
    val description: String? = null,

    @Json(name = "desc_locales")
    val description_locales: Map<String, String>? = null,

    @Json(name = "thumbnail")
    val thumbnail: String? = null,

    @Json(name = "durationType")
    val durationType: String? = null,

    @Json(name = "duration")
    val duration: Int? = null,


    @Json(name = "max_ml_calories")
    val max_ml_calories: Double? = null,

    @Json(name = "min_ml_calories")
    val min_ml_calories: Double? = null,

    @Json(name = "min_start")
    var min_start: String? = null,

    @Json(name = "fixed_start")
    val fixed_start: String? = null,

    @Json(name = "weekday_start")
    var weekday_start: Int? = null,

    @Json(name = "weekday_align")
    var weekday_align: Int? = null,

    @Json(name = "data")
    val data: Map<String, Map<String, ExploreScheduleMealData>>,

    )
