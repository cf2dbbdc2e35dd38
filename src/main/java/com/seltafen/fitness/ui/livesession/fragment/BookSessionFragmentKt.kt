@file:JvmName("BookSessionFragmentKt")

package com.seltafen.fitness.ui.livesession.fragment

/**
 * Argument key for the booking being rescheduled; its presence switches the screen into reschedule
 * mode.
 */
const val CANCELLATION_BOOKING_TIME = "cancellation_booking_time"
