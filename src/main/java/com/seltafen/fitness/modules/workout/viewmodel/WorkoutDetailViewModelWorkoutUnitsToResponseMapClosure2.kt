package com.seltafen.fitness.modules.workout.viewmodel

import com.seltafen.fitness.modules.workout.utils.WorkoutDataSource

/**
 * Factory returning a new, empty map keyed by data source.
 */
internal object WorkoutDetailViewModelWorkoutUnitsToResponseMapClosure2 : () -> MutableMap<WorkoutDataSource, Any?> {
    override fun invoke(): MutableMap<WorkoutDataSource, Any?> = mutableMapOf()
}
