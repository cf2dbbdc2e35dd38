/*
 * State of one calendar date; only isSelected can change after creation.
 */
package com.seltafen.fitness.modules.home.calendar

data class CalendarDateModel(
    val date: String,
    var isSelected: Boolean,
    val isClickable: Boolean,
    val dotColor: Int
)
