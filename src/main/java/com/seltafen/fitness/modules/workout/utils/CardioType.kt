/*
 * Three cardio kinds, each mapped to a lowercase string held in value.
 */
package com.seltafen.fitness.modules.workout.utils

enum class CardioType(val value: String) {
    DEFAULT("default"),
    HIIT("hiit"),
    LISS("liss")
}
