/*
 * A Cell that pairs display text and an image with an optional ExploreScheduleWorkoutData.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkoutData

/**
 * The text fields and isLock can change, but scheduleWorkout and weekNo are fixed. weekNo defaults
 * to 0.
 */
class ScheduleWorkoutInfoCell(
    var dayTitle: String? = null,
    var title: String? = null,
    var subTitle: String? = null,
    var imageUrl: String? = null,
    var isLock: Boolean = true,
    val scheduleWorkout: ExploreScheduleWorkoutData? = null,
    val weekNo: Int = 0
) : Cell
