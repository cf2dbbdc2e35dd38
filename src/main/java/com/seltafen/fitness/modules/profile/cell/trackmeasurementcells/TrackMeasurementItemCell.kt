/*
 * As a data class, equality, hashing and copy use all eight properties; nullable priority and
 * target have no defaults, so every caller must pass them.
 */
package com.seltafen.fitness.modules.profile.cell.trackmeasurementcells

import com.seltafen.fitness.ui.cell.Cell

data class TrackMeasurementItemCell(
        var titleText: String,
        var trackStatus: Boolean = false,
        var priority :Long?,
        var target :Double?,
        val firestoreKey : String = "",
        val optional :Boolean = true,
        val userEnabled: Boolean = false,
        val isMandatory: Boolean = false
) : Cell {

}
