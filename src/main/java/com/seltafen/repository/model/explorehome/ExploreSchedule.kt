/*
 * Holds one schedule entry that Moshi reads from JSON, with @Json binding each property to its key
 * and per-locale maps beside the plain title and description.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

/**
 * Every property except data defaults to null; data has neither a default nor a nullable type, so
 * it must be supplied. Only min_start, fixed_start, weekday_start and weekday_align are var, so
 * they can change after parsing; description reads the key desc.
 */
data class ExploreSchedule(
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
        @Json(name = "min_wo_week")
        val min_wo_week: Int? = null,
        @Json(name = "max_wo_week")
        val max_wo_week: Int? = null,
        @Json(name = "min_wo_duration")
        val min_wo_duration: Int? = null,
        @Json(name = "max_wo_duration")
        val max_wo_duration: Int? = null,
        @Json(name = "min_start")
        var min_start: String? = null,
        @Json(name = "fixed_start")
        var fixed_start: String? = null,
        @Json(name = "weekday_start")
        var weekday_start: Int? = null,
        @Json(name = "weekday_align")
        var weekday_align: Int? = null,
        @Json(name = "tags")
        val tags: List<String>? = null,
        @Json(name = "data")
        val data: Map<String, Map<String, ExploreScheduleWorkoutData>>)
