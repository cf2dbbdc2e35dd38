/*
 * Holds an ordered programs rail whose nullable items come with a trail link and title.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

class IntroProgramsCell(
    order: Int,
    val programs: List<IntroProgramsItemCell?>,
    val trailLink: String?,
    val trailTitle: String?
) : OrderedCell(order)
