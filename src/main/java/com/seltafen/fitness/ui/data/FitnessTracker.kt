/*
 * Fitness trackers, each with a stored key and a display name.
 */
package com.seltafen.fitness.ui.data

enum class FitnessTracker(val value: String,val displayName: kotlin.String) {
    GOOGLE_FIT("google_fit","Google Fit"),
    FITBIT("fitbit","Fitbit")
}
