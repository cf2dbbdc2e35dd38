/*
 * Cell data for one Ingredients entry; firstElement and isDefaultServing default to false and
 * columnEnabled defaults to true.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.Ingredients

class IngredientsContentCell(
        val ingredients: Ingredients,
        var firstElement: Boolean = false,
        var isDefaultServing: Boolean = false,
        var columnEnabled: Boolean = true
) : Cell
