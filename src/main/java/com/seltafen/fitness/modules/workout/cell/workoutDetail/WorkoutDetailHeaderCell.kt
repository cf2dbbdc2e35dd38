/*
 * Holds the data for a workout detail header row as a Cell; progress and liveClass are read-only,
 * while the descriptive fields stay mutable and nullable.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.LiveClass

class WorkoutDetailHeaderCell(
    var desc: String?,
    var duration: Int?,
    var intensity: String?,
    var name: String?,
    var targetArea: List<String>?,
    val progress: Double,
    val liveClass: LiveClass? = null
) : Cell
