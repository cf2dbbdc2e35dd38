package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * One class serves both titles and subtitles, told apart by isSubTitle, which defaults to false;
 * isCentered centres the text (the welcome heading of the program picker).
 */
class DetailTitleCell(var text: String? = null, var isSubTitle: Boolean = false, var isCentered: Boolean = false) :
    Cell
