/*
 * Cell data for a UserFoodItemWrap, with an optional serving tag and a mutable quantity.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.UserFoodItemWrap

class MyFoodItemCell(
        val userFoodItem: UserFoodItemWrap,
        val servingTag: String?,
        var quantity: Double
) : Cell
