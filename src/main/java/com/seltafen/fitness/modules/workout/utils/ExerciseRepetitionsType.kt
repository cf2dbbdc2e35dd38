/*
 * Three ways an exercise's repetitions can be given, each with a lowercase string value.
 */
package com.seltafen.fitness.modules.workout.utils

enum class ExerciseRepetitionsType(val value: String) {
    FIXED("fixed"),
    RANGE("range"),
    PERSET("perset")
}
