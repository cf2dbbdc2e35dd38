/*
 * Progress screen sections, with no extra data per entry.
 */
package com.seltafen.fitness.ui.data

enum class ProgressViewType {
    MEASUREMENT,
    COMPARE_PHOTOS,
    NUTRITION,
    WORKOUTS
}
