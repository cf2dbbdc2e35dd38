package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * Daily averages of the macros eaten against the averaged goals; goalEntries counts the target
 * rows the goals were averaged over.
 */
data class StatsNutritionCell(var goalEntries: Int = 0,
                              var caloriesGoal: Double = 0.0,
                              var proteinGoal: Double = 0.0,
                              var fatGoal: Double = 0.0,
                              var carbsGoal: Double = 0.0,
                              var completedCalories: Double = 0.0,
                              var completedProtein: Double = 0.0,
                              var completedFat: Double = 0.0,
                              var completedCarbs: Double = 0.0) : Cell
