/*
 * Holds an ordered about-me section with a name, subtitle and picture, all nullable.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

class IntroAboutMeCell(
    order: Int,
    val name: String?,
    val subTitle: String?,
    val pic: String?
) : OrderedCell(order)
