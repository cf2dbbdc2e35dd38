/*
 * A Cell that carries only a mutable selection flag, unselected by default.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.ui.cell.Cell

data class FlexAddCell(var isSelected: Boolean = false) : Cell
