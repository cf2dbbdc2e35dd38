/*
 * Callback that passes a string result and a map from SUBTYPES to double values.
 */
package com.seltafen.fitness.modules.profile.onboarding.interfaces

import com.seltafen.repository.data.SUBTYPES
import java.util.HashMap

interface OnBodyFatCalculated {
    fun onCalculated(value: String, data: HashMap<SUBTYPES, Double>)
}
