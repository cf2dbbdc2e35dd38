/*
 * Segment types of a cardio workout, with the strings that CardioCell.type is compared against.
 */
package com.seltafen.fitness.ui.workout

enum class CardioHIITType(val value: String) {
    COOL_DOWN("cool_down"), WARM_UP("warm_up"), HIGH_INTENSITY("high_intensity"), STEADY_STATE("steady_state")
}
