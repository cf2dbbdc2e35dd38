/*
 * Holds a mutable list of chip strings plus an optional explore type.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

class DetailChipCell(var chips: List<String>, var exploreType: String? = null) :
    Cell
