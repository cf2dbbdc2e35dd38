/*
 * Two kinds of progress step, EXERCISE and REST, as plain constants without values.
 */
package com.seltafen.fitness.modules.workout.utils

enum class WorkoutProgressStepType {
    EXERCISE,
    REST
}
