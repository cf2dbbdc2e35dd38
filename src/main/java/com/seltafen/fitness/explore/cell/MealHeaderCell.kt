/*
 * A Cell carrying a meal's title, time, calories and notes.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * hasBackground and hasTopSeparator both default to true.
 */
class MealHeaderCell(
    var title: String? = null,
    var time: String? = null,
    var calories: Double? = null,
    var notes: String? = null,
    var hasBackground: Boolean = true,
    var hasTopSeparator: Boolean = true
) : Cell
