/*
 * Holds completed counts against goals for workouts, duration and calories; every field is mutable
 * and defaults to zero.
 */
package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell

data class StatsWorkoutCell(var completedWorkout: Int = 0,
                            var workoutGoal: Int = 0,
                            var completedDuration: Long = 0L,
                            var durationGoal: Int = 0,
                            var completedCalories: Long = 0L,
                            var caloriesGoal: Long = 0L) : Cell
