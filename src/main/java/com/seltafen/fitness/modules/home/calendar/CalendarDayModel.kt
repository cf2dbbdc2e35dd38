/*
 * Holds the text of one calendar day header.
 */
package com.seltafen.fitness.modules.home.calendar

data class CalendarDayModel(
    val day: String
)
