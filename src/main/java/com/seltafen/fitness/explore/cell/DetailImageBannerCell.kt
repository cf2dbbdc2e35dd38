/*
 * Carries one optional, mutable image URL string, null by default.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

class DetailImageBannerCell(var imageUrl: String? = null) :
    Cell
