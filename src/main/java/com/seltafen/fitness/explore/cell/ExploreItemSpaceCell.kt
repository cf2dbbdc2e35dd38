/*
 * Data-class spacer carrying a title and an accent colour, with an accent-drawing flag.
 */
package com.seltafen.fitness.explore.cell

data class ExploreItemSpaceCell(val title: String,
                                val colorAccent: String,
                                val drawAccent: Boolean) : ExploreCell()
