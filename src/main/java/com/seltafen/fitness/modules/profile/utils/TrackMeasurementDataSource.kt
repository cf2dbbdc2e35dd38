package com.seltafen.fitness.modules.profile.utils

/**
 * Distinguishes two measurement-tracking sources, measurables and tags, with no attached data.
 */
enum class TrackMeasurementDataSource {
    MEASUREABLES,
    TAGS
}
