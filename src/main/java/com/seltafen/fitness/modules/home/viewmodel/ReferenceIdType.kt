/*
 * Keys the home data sources; each type is one entry in the view model's sources map.
 */
package com.seltafen.fitness.modules.home.viewmodel

enum class ReferenceIdType {
    WEEK_REFERENCE,
    OD_WORKOUT_PROGRESS_REFERENCE,
    WORKOUT_PROGRESS_REFERENCE,
    NUTRITION_PROGRESS_REFERENCE,
    WATER_AGGREGATE_REFFERENCE,
    LIVE_SESSION_BOOKING_REFERENCE
}
