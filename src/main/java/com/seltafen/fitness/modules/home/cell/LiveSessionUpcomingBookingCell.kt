/*
 * Holds an upcoming live session booking's date, time, duration and status.
 */
package com.seltafen.fitness.modules.home.cell

import com.seltafen.fitness.ui.cell.Cell

class LiveSessionUpcomingBookingCell(
    val date: String,
    val time: String,
    val duration: Int,
    val status: String
) : Cell
