package com.seltafen.fitness.ui.workout

/**
 * Width over height of 9/16, 0.5625. Converting to Double avoids integer division to 0.
 */
internal const val VIDEO_COLLAPSED_ASPECT: Double = 9 / 16.toDouble()
