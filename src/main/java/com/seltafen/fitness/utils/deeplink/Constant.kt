package com.seltafen.fitness.utils.deeplink

import com.seltafen.fitness.ui.data.FitnessTracker

/**
 * App types a deep link can ask to connect.
 */
object Constant {
    /**
     * Read from FitnessTracker so deep links use the tracker's own strings.
     */
    val GOOGLE_FIT = FitnessTracker.GOOGLE_FIT.value
    val FITBIT = FitnessTracker.FITBIT.value
}
