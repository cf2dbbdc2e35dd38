/*
 * Carries a single input-type string, compared by value as a data class.
 */
package com.seltafen.fitness.ui.onboarding.delegate

data class MyPayload(val inputType: String)
