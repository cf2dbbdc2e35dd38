/*
 * A Cell with title, subtitle and image, plus an optional ExploreMealFoodItemData.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.explorehome.ExploreMealFoodItemData

/**
 * isLock stays true unless a caller passes false.
 */
class MealFoodInfoCell(
    var title: String? = null,
    var subTitle: String? = null,
    var imageUrl: String? = null,
    var food: ExploreMealFoodItemData? = null,
    var isLock: Boolean = true
) : Cell
