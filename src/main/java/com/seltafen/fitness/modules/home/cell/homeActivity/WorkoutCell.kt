/*
 * Wraps a workout model in a parcelable home-screen cell, with two mappers that turn schedule and
 * explore items into that model. Each mapper prefers the localized alternate name for display and
 * copies the item's fields into an inner Workout.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import android.os.Parcelable

import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.WoMainButtonType
import kotlinx.android.parcel.Parcelize
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.Workout
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout

/**
 * showRedirection and daysUntilStart are var, so they can be set after the cell is built;
 * woMainButtonType defaults to TILE.
 */
@Parcelize
data class WorkoutCell(val workout: WorkoutModel,
                       val altWorkouts : List<WorkoutModel>? = null,
                       val viewType: String? = "",
                       val showsHomeCardPattern: Boolean = true,
                       var showRedirection: WO_REDIRECTION? = null,
                       var daysUntilStart: Int? = null,
                       val woMainButtonType: WoMainButtonType = WoMainButtonType.TILE) : Cell, Parcelable

fun ExploreScheduleWorkout.toWorkoutModel(): WorkoutModel {
    // A null or empty altNameLocalized falls back to the unlocalized title.
    val name = if(altNameLocalized.isNullOrEmpty()) title else altNameLocalized
    // The inner Workout's name is set to title afterwards, so it differs from the display name
    // whenever a localized alternate exists.
    return WorkoutModel(name, Workout(id = id, type = dtype,
            thumbnail = thumbnail, duration = duration, intensity = intensity, targetArea = target_area?.toMutableList(),
            isSingleVideo = is_single_video, altName = alt_name, alt_name_locales = alt_name_locales, altColor = alt_color).apply { this.name = this@toWorkoutModel.title  })
}

/**
 * Unlike the schedule mapping, this falls back to the localized title, which is also the inner
 * workout's name.
 */
fun ExploreDataItemItems.toWorkoutModel(): WorkoutModel {
    val name = if(altNameLocalized.isNullOrEmpty()) titleLocalized else altNameLocalized
    // targetArea gets a new mutable list copied from target_area, or null when that is null.
    return WorkoutModel(name, Workout(id = id, type = dtype,
            name = titleLocalized, thumbnail = thumbnail, duration = duration, intensity = intensity,
            targetArea = target_area?.toMutableList(),
            isSingleVideo = isSingleVideo, altName = alt_name, alt_name_locales = alt_name_locales, altColor = alt_color))
}
