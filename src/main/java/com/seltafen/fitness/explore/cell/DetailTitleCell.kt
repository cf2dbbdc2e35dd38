package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * One class serves both titles and subtitles, told apart by isSubTitle, which defaults to false.
 */
class DetailTitleCell(var text: String? = null, var isSubTitle: Boolean = false) :
    Cell
