/*
 * Spinner row model holding a key, string options and a selected index that defaults to 0.
 */
package com.seltafen.fitness.modules.profile.cell.unitsystem

import com.seltafen.fitness.ui.cell.Cell

data class UnitSystemSpinnerCell(
    var key: String,
    var spinnerList: List<String>,
    var selectedItemPoistion: Int = 0
) : Cell
