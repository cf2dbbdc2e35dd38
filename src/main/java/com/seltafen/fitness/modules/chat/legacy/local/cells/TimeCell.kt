/*
 * Cell holding one date. As a data class, two cells with equal dates compare equal.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.ui.cell.Cell
import java.util.Date

data class TimeCell(val date: Date) : Cell
