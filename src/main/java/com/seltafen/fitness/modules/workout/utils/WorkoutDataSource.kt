/*
 * Three workout data sources as plain constants with no string value attached.
 */
package com.seltafen.fitness.modules.workout.utils

enum class WorkoutDataSource {
    PROGRESS,
    WORKOUT,
    DAYWISE_PROGRESS
}
