/*
 * A Cell holding one optional, mutable text value.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

class ScheduleDetailHeaderCell(
    var text: String? = null
) : Cell
