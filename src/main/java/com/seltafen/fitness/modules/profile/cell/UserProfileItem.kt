/*
 * Holds one profile row's title, two integer image values, a fixed type code and display flags;
 * title, images and bottomBar stay mutable.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.ui.cell.Cell

class UserProfileItem constructor(
        var titleText: String,
        var titleImage: Int,
        var nextImage: Int,
        val type : Int,
        val requiredNextImage: Boolean = true,
        var bottomBar:Boolean = true,
        val showBadge : Boolean = false,
        val topDivider: Boolean = false
) : Cell
{


}
