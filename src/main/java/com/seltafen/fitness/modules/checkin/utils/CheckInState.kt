/*
 * States a check-in card can show: due, overdue, check in now, nothing.
 */
package com.seltafen.fitness.modules.checkin.utils

enum class CheckInState {
    NEXT_ENTRY_DUE,
    CURRENT_OVERDUE,
    CHECK_IN_NOW,
    NOTHING
}
