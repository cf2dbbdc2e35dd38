/*
 * Names the exercise data source; it has a single entry, EXERCISE.
 */
package com.seltafen.fitness.modules.workout.utils

enum class ExerciseDataSource {
    EXERCISE
}
