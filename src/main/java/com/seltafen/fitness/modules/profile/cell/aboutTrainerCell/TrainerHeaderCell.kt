/*
 * Cell that wraps one TrainerProfileHeader and adds no fields or behaviour of its own.
 */
package com.seltafen.fitness.modules.profile.cell.aboutTrainerCell

import com.seltafen.fitness.modules.profile.models.TrainerProfileHeader
import com.seltafen.fitness.ui.cell.Cell

class TrainerHeaderCell(
        val trainerHeader : TrainerProfileHeader
) : Cell {

}
