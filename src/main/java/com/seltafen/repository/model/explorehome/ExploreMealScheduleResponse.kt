/*
 * Wraps a decoded meal program with a success flag and adds helpers for its start rules and
 * localized text.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json
import java.util.Locale

data class ExploreMealScheduleResponse(
    @Json(name = "success")
    val success: Boolean,

    @Json(name = "mealProgram")
    val mealProgram: ExploreMealSchedule
)

fun ExploreMealSchedule.hasFixedStartDate(): Boolean {
    return !this.fixed_start.isNullOrEmpty()
}

fun ExploreMealSchedule.hasMinStartDate(): Boolean {
    return !this.min_start.isNullOrEmpty()
}

fun ExploreMealSchedule.hasWeekdayStart(): Boolean {
    return this.weekday_start != null
}

/**
 * Checks null only: an empty fixed_start still blocks this though hasFixedStartDate treats it as
 * absent.
 */
fun ExploreMealSchedule.canPreferStart(): Boolean {
    return this.weekday_start == null && this.fixed_start == null && this.weekday_align == null
}

fun ExploreMealSchedule.getWeekdayAlignValue(): Int? {
    return this.weekday_align
}

fun ExploreMealSchedule.titleLocalized(): String? {
    val lang = Locale.getDefault().language

    // With language de, title_locales[de] wins; a missing map or key falls back to title, and
    // descLocalized works alike.
    return this.title_locales?.get(lang) ?: this.title
}

fun ExploreMealSchedule.descLocalized(): String? {
    val lang = Locale.getDefault().language

    return this.description_locales?.get(lang) ?: this.description
}
