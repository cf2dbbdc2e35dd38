@file:JvmName("WorkoutCellKt")

package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.Workout
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout

fun ExploreScheduleWorkout.toWorkoutModel(): WorkoutModel {
    // An empty alternative name counts as absent, so the title is shown.
    val name = if(altNameLocalized.isNullOrEmpty()) title else altNameLocalized
    // The display name may be the alternative, but the inner workout's name is always set to the
    // raw title.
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
    return WorkoutModel(name, Workout(id = id, type = dtype,
            name = titleLocalized, thumbnail = thumbnail, duration = duration, intensity = intensity,
            targetArea = target_area?.toMutableList(),
            isSingleVideo = isSingleVideo, altName = alt_name, alt_name_locales = alt_name_locales, altColor = alt_color))
}
