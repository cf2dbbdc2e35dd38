/*
 * A Cell for a mutable string value, unselected and not cancelable by default.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.ui.cell.Cell

data class FlexCell(
    var value: String,
    var isSelected: Boolean = false,
    var cancelable: Boolean = false,
) : Cell
