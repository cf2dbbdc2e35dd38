/*
 * Carries one optional, mutable description text string, null by default.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

class DetailDescriptionCell(var text: String? = null) :
    Cell
