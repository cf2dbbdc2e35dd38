/*
 * One testimonial's nullable text and author fields as a Cell; only fillWidth can change after
 * construction.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.Cell

data class TestimonialItemCell(
    val testimonial: String?,
    val url: String?,
    val name: String?,
    val handle: String?,
    val userTitle: String?,
    var fillWidth: Boolean = false
) : Cell
