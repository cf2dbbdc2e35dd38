/*
 * A list cell that carries a WOGroup; it is open so other cells can extend it.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.WOGroup

open class BaseExCell(val woGroup: WOGroup) : Cell
