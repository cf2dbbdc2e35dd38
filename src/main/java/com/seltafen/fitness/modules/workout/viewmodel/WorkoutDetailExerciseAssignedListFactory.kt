/*
 * Each call yields an independent list, so cells added through one caller never show up in another
 * caller's list.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import com.seltafen.fitness.ui.cell.Cell

/**
 * Factory returning a new, empty mutable cell list on every call.
 */
internal object WorkoutDetailExerciseAssignedListFactory : () -> MutableList<Cell> {
    override fun invoke(): MutableList<Cell> = mutableListOf()
}
