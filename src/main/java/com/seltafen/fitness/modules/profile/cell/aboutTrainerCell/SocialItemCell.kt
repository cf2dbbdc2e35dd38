/*
 * Immutable Cell pairing a social title with its link; border defaults to true.
 */
package com.seltafen.fitness.modules.profile.cell.aboutTrainerCell

import com.seltafen.fitness.ui.cell.Cell

class SocialItemCell constructor(
        val title: String,
        val socialLink: String,
        val border : Boolean = true
) : Cell
