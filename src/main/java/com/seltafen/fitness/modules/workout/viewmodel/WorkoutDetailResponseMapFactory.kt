/*
 * Values are typed Any?, so whatever is stored for a data source must be cast by the reader, and
 * null values are allowed.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import com.seltafen.fitness.modules.workout.utils.WorkoutDataSource

/**
 * Factory returning a new, empty map keyed by data source.
 */
internal object WorkoutDetailResponseMapFactory : () -> MutableMap<WorkoutDataSource, Any?> {
    override fun invoke(): MutableMap<WorkoutDataSource, Any?> = mutableMapOf()
}
