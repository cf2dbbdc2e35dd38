/*
 * A shared no-argument factory for the measurement map from TrackMeasurementDataSource to a
 * response.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.modules.profile.utils.TrackMeasurementDataSource

/**
 * Each invoke returns a new empty map from data source to its loaded response.
 */
internal object MeasurablesResponseMapInitializer :
    Function0<MutableMap<TrackMeasurementDataSource, Any?>> {
    override fun invoke(): MutableMap<TrackMeasurementDataSource, Any?> {
        // Values are nullable, so a source can be stored with a null response.
        return mutableMapOf()
    }
}
