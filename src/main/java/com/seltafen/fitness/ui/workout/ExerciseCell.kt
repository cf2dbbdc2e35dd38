/*
 * Mutable row state for one exercise within a workout group: which set is current, its logs and
 * timing, and display flags; the group is also handed to BaseExCell's constructor.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.data.Exercise
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.WorkoutLog

class ExerciseCell(
    val group: WOGroup,
    val groupIndex: Int,
    var currentSet: Int,
    var exerciseWrap: ExerciseWrap?,
    val exercise: Exercise,
    var exerciseLog: WorkoutLog? = null,
    var isFocused: Boolean = false,
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var showBottomBar: Boolean = true,
    var collectiveLogs: List<WorkoutLog>? = null,
    var perSideIndex: Int = 1
) : BaseExCell(group)
