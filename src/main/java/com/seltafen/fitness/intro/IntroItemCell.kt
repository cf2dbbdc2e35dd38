/*
 * Holds an ordered intro row with its IntroType, url and title; showArrow defaults to true.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

class IntroItemCell(
    order: Int,
    val type: IntroType,
    val url: String?,
    val title: String?,
    val showArrow: Boolean = true
) : OrderedCell(order)
