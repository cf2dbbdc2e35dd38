package com.seltafen.fitness.modules.progress.viewmodel

/**
 * Log type codes; each value must stay distinct.
 */
const val WORKOUT_LOG = 1
const val WORKOUT_DURATION_LOG = 2
const val WORKOUT_CALORIES_LOG = 3
const val NUTRITION_CALORIES_LOG = 4
const val NUTRITION_PROTEIN_LOG = 5
const val NUTRITION_FAT_LOG = 6
const val NUTRITION_CARB_LOG = 7
const val WATER_LOG = 8
const val ACTIVITY_STEPS_LOG = 9
const val ACTIVITY_FLIGHT_LOG = 10
const val ACTIVITY_MOVE_MINUTE_LOG = 11
const val ACTIVITY_DISTANCE_LOG = 12
const val ACTIVITY_ENERGY_LOG = 13
