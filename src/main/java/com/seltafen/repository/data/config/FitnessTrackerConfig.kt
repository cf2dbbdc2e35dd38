/*
 * Carries two integer sync settings whose Firestore field names match the property names exactly.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

/**
 * Neither field is nullable or defaulted.
 */
data class FitnessTrackerConfig(
    @get:PropertyName("sync_day_count")
    @set:PropertyName("sync_day_count")
    var sync_day_count: Int,
    @get:PropertyName("periodic_sync_minutes")
    @set:PropertyName("periodic_sync_minutes")
    var periodic_sync_minutes: Int
)
