/*
 * Holds a booking week's id, its start text and an optional end text.
 */
package com.seltafen.fitness.modules.home.cell

import com.seltafen.fitness.ui.cell.Cell

class BookSessionWeekCell(
    val weekId: String,
    val startDate: String,
    val endDate: String?
) : Cell
