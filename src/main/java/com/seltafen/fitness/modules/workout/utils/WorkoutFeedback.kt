/*
 * Four feedback levels as plain constants; NONE is declared first, so its ordinal is zero.
 */
package com.seltafen.fitness.modules.workout.utils

enum class WorkoutFeedback {
    NONE,
    EASY,
    JUST_RIGHT,
    HARD
}
