/*
 * Stateless Cell with no constructor parameters or fields; only its type distinguishes it.
 */
package com.seltafen.fitness.modules.profile.cell.trackmeasurementcells

import com.seltafen.fitness.ui.cell.Cell

class SaveTracksCell : Cell {

}
