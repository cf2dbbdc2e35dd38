/*
 * Lists the workout categories, each paired with the lowercase string that identifies it.
 */
package com.seltafen.fitness.modules.home

object HomeDataUtils {
    enum class WorkoutTypes(val value: String) {
        WORKOUT("workout"),
        FLEXIBILITY("flexibility"),
        BREATH("breath"),
        YOGA("yoga"),
        MOBILITY("mobility"),
        CARDIO("cardio"),
        REST("rest"),
        NOT_ASSIGNED("not_assigned"),
        NO_WORKOUT("no_workout");
    }
}
