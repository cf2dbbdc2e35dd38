/*
 * List cell for one water entry, where lastItem defaults to false.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.WaterEntryData
import com.seltafen.fitness.ui.cell.Cell

data class WaterHomeListCell(val waterDetailData: WaterEntryData, val lastItem: Boolean = false) :
    Cell
