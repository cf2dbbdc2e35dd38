package com.seltafen.fitness.modules.workout.viewmodel

/**
 * String keys shared across the workout view model.
 */
const val REPS_KEY = "reps"

const val WEIGHT_KEY = "weight"

const val SEC_KEY = "sec"

const val VALUE_KEY = "value"
