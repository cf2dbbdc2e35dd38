/*
 * Holds one bookable slot: start and end calendars, duration, a disabled flag and a selection flag
 * that can change.
 */
package com.seltafen.fitness.modules.home.cell

import com.seltafen.fitness.ui.cell.Cell

import java.util.Calendar

class BookSessionTimeCell(
    val date: Calendar,
    val endDate: Calendar,
    val duration: Int,
    val isDisabled: Boolean = false,
    var isSelected: Boolean = false
) : Cell
