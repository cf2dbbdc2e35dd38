package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * A quote shown at the top of the program picker; iconColor is the trainer's tint for the quote
 * mark.
 */
class ExploreQuoteCell(var content: String? = null, var iconColor: String? = null) : Cell
