/*
 * ExploreScheduleResponse holds the parsed success flag and program. The ExploreSchedule
 * extensions report which start-date options are set and choose text by the device's language.
 * Each localized getter falls back to the base field when there is no map or no entry for that
 * language.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json
import java.util.Locale

/**
 * Wrapper for the program call; program is required, so a response without it fails to parse.
 */
data class ExploreScheduleResponse(
    @Json(name = "success")
    val success: Boolean,

    @Json(name = "program")
    val program: ExploreSchedule
)

fun ExploreSchedule.hasFixedStartDate(): Boolean {
    return !(this.fixed_start.isNullOrEmpty())
}

fun ExploreSchedule.hasMinStartDate(): Boolean {
    return !(this.min_start.isNullOrEmpty())
}

fun  ExploreSchedule.hasWeekdayStart(): Boolean {
    return this.weekday_start != null
}

fun ExploreSchedule.canPreferStart(): Boolean {
    // Only null counts as absent here, so an empty fixed_start passes hasFixedStartDate as false
    // but still makes this return false.
    return this.weekday_start == null && this.fixed_start == null && this.weekday_align == null
}

fun ExploreSchedule.titleLocalized(): String? {
    val lang = Locale.getDefault().language
    return this.title_locales?.get(lang) ?: this.title
}

fun ExploreSchedule.descLocalized(): String? {
    val lang = Locale.getDefault().language
    return this.description_locales?.get(lang) ?: this.description
}
