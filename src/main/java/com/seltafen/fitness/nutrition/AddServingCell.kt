/*
 * Cell data for a serving entry row: a fixed food plus editable serving list, chosen serving,
 * quantity and meal category.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.MealTag
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.Serving

/**
 * selectedSpinner is a Serving chosen alongside list; shouldSave stays false unless the caller
 * passes true.
 */
class AddServingCell(
        val food: Food,
        var list: List<Serving>,
        var selectedSpinner: Serving,
        var quantity: Double,
        var category: String,
        var categoryList: List<MealTag>,
        var shouldSave: Boolean = false
) : Cell
