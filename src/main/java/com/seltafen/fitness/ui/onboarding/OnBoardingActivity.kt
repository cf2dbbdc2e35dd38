package com.seltafen.fitness.ui.onboarding

/**
 * Request code for starting onboarding; must stay unique among this app's result codes.
 */
const val RC_ON_BOARDING = 0xABCD
const val IS_SKIPPING = "is_skipping"
