/*
 * Holds a set of flags and options that are read from and written to Firestore documents, with one
 * nullable property per stored field. Each property's getter and setter carry the stored field
 * name, so the Firestore mapper uses those exact keys rather than the names it would infer from
 * the accessors.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * Every constructor parameter has a default, so Kotlin generates a no-argument constructor, which
 * Firestore's object mapper needs. Fields missing from a document keep these defaults:
 * cont_day_count and sch_combine_weeks start false, shows_day_tag and unwraps_alts start true, and
 * the rest start null.
 */
data class ExploreSetting(
    @get:PropertyName("cont_day_count")
    @set:PropertyName("cont_day_count")
    var cont_day_count: Boolean? = false,
    @get:PropertyName("sc_select")
    @set:PropertyName("sc_select")
    var sc_select: Boolean? = null,
    @get:PropertyName("sch_combine_weeks")
    @set:PropertyName("sch_combine_weeks")
    var sch_combine_weeks: Boolean? = false,
    @get:PropertyName("shows_day_tag")
    @set:PropertyName("shows_day_tag")
    var shows_day_tag: Boolean? = true,
    @get:PropertyName("unwraps_alts")
    @set:PropertyName("unwraps_alts")
    var unwraps_alts: Boolean? = true,
    @get:PropertyName("wo_select")
    @set:PropertyName("wo_select")
    var wo_select: Boolean? = null,
    @get:PropertyName("next_sc_info")
    @set:PropertyName("next_sc_info")
    var next_sc_info: Boolean? = null,
    @get:PropertyName("home_rail")
    @set:PropertyName("home_rail")
    var home_rail: String? = null,
    @get:PropertyName("home_trial")
    @set:PropertyName("home_trial")
    var home_trial: Boolean? = null,
    @get:PropertyName("main_workout_duration")
    @set:PropertyName("main_workout_duration")
    var main_workout_duration: Int? = null,
    @get:PropertyName("home_trial_wo_cta")
    @set:PropertyName("home_trial_wo_cta")
    var home_trial_wo_cta: CTAConfig? = null,
    @get:PropertyName("wo_schedule_offset")
    @set:PropertyName("wo_schedule_offset")
    var wo_schedule_offset: Boolean? = null,
    @get:PropertyName("meal_schedule_offset")
    @set:PropertyName("meal_schedule_offset")
    var meal_schedule_offset: Boolean? = null,
    @get:PropertyName("nolead")
    @set:PropertyName("nolead")
    var nolead: Boolean? = null,
    @get:PropertyName("macroExplore")
    @set:PropertyName("macroExplore")
    var macroExplore: Boolean? = null
)
