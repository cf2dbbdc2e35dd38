/*
 * Pairs a cid string with an optional TrainerWrap that can be set later, as a Cell.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.TrainerWrap

data class CidItemCell(val cid: String, var trainerWrap: TrainerWrap? = null) : Cell
