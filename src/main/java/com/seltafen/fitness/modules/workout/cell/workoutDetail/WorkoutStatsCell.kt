/*
 * Carries one workout's recorded stats as a Cell; date and duration may be null, the other values
 * may not, and only showTabs can change later.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell
import com.google.firebase.Timestamp

class WorkoutStatsCell(
    val date: Timestamp?,
    val duration: Int?,
    val cal: Int,
    val avgHeartRate: Int,
    val minHeartRate: Int,
    val maxHeartRate: Int,
    val notes: String,
    val feedback: Int,
    var showTabs: Boolean
) : Cell
