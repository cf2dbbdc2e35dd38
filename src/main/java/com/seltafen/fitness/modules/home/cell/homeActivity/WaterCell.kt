/*
 * Home list cell pairing a non-null water model with a width and card-pattern flag.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.WaterModel
import com.seltafen.fitness.ui.cell.Cell

data class WaterCell(
    val modelResponse: WaterModel,
    val width: Int,
    val showsHomeCardPattern: Boolean = true
) : Cell
