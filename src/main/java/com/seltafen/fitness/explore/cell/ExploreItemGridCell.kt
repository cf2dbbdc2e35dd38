/*
 * Groups explore item cells under one titled, coloured grid section with layout settings.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.repository.data.ExploreGridDirection

/**
 * Data-class equality and copy use only these constructor values, so they ignore the inherited
 * isAllMode.
 */
data class ExploreItemGridCell(val gridDirection: ExploreGridDirection,
                               val gridColumns: Float,
                               val mergeable: Boolean,
                               val title: String,
                               val colorBackground: String,
                               val colorAccent: String,
                               val drawAccent: Boolean,
                               var items: List<ExploreItemCell> = emptyList()) : ExploreCell()
