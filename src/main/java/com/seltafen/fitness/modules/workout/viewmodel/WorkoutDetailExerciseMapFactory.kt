/*
 * Creates the string-keyed exercise map; keys are unique, so storing under an existing key
 * replaces its earlier entry.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import com.seltafen.repository.data.ExerciseModel

/**
 * Factory for an empty map; values are nullable, so absent exercises can be stored.
 */
internal object WorkoutDetailExerciseMapFactory : () -> MutableMap<String, ExerciseModel?> {
    override fun invoke(): MutableMap<String, ExerciseModel?> = mutableMapOf()
}
