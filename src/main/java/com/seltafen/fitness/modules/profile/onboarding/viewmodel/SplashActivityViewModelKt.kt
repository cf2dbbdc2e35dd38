package com.seltafen.fitness.modules.profile.onboarding.viewmodel

/**
 * checkSourceCount posts true only when dataCount equals this value.
 */
internal const val DATA_SOURCE_COUNT = 2
