@file:JvmName("AddCheckInFragmentKt")

package com.seltafen.fitness.ui.checkin.view

const val RC_QUESTION = 0x144

const val SPACING_BETWEEN_2_VIEWS = 16f

const val RECYCLER_VIEW_SPACING = 16f

/**
 * A fractional span count, so it cannot be passed directly where an integer span count is
 * required.
 */
const val SPAN_COUNT = 2.15
