/*
 * Holds a live session booking's date, time, duration and status text.
 */
package com.seltafen.fitness.modules.home.cell

import com.seltafen.fitness.ui.cell.Cell

class LiveSessionBookingCell(
    val date: String,
    val time: String,
    val duration: Int,
    val status: String
) : Cell
