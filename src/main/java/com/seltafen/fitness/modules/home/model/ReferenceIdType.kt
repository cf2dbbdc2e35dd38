/*
 * Tags whether a HomeDataResource holds nutrition or workout data, or progress for either.
 */
package com.seltafen.fitness.modules.home.model

enum class ReferenceIdType {
    NUTRITION_REFERENCE,
    WORKOUT_REFERENCE,
    WORKOUT_PROGRESS_REFERENCE,
    NUTRITION_PROGRESS_REFERENCE
}
