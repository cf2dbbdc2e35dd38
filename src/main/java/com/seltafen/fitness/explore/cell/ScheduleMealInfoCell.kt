/*
 * A Cell that pairs display text and an image with an optional ExploreScheduleMealData.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.explorehome.ExploreScheduleMealData

/**
 * scheduleMeal and weekNo cannot change after construction. weekNo defaults to 0 and isLock to
 * true.
 */
class ScheduleMealInfoCell(
    var dayTitle: String? = null,
    var title: String? = null,
    var subTitle: String? = null,
    var imageUrl: String? = null,
    var isLock: Boolean = true,
    val scheduleMeal: ExploreScheduleMealData? = null,
    val weekNo: Int = 0
) : Cell
