@file:JvmName("WorkoutProgressDayWiseWrapKt")

package com.seltafen.repository.components

/**
 * Key under which workout log entries are stored.
 */
const val WORKOUT_LOG = "log"
