/*
 * Value type for one step of workout progress, tagged as exercise or rest by
 * workoutProgressStepType. Only the step type and currentSet are required; every other field may
 * be null.
 */
package com.seltafen.fitness.modules.workout.utils

import com.seltafen.repository.data.MediaModel

data class WorkoutProgressSteps(
    val workoutProgressStepType: WorkoutProgressStepType,
    val exerciseName: String?,
    val media: List<MediaModel>?,
    val repetitions: String?,
    val exerciseType: String?,
    val repetitionType: String?,
    val weights: String?,
    val weightType: String?,
    val weightSuffix: String?,
    val setCount: Int?,
    val suffix: String?,
    val rest: Int?,
    val currentSet: Int
)
