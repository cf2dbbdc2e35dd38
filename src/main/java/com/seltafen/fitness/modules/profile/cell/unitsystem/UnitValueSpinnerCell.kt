/*
 * Spinner row whose options are string pairs, with a selected index defaulting to 0 and a
 * firebaseUnitKey.
 */
package com.seltafen.fitness.modules.profile.cell.unitsystem

import com.seltafen.fitness.ui.cell.Cell

data class UnitValueSpinnerCell(
    var key: String,
    var spinnerList: List<Pair<String, String>>,
    var selectedItemPosition: Int = 0,
    val firebaseUnitKey: String
) : Cell
