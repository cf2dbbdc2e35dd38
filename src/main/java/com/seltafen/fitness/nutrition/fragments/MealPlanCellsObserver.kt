/*
 * Connects a meal plan's cell list to the food list adapter; the observer holds only the adapter
 * and keeps no state between emissions.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.ui.cell.Cell

/**
 * Passes each emitted list straight to the adapter, with no empty-state or loading handling.
 */
internal class MealPlanCellsObserver(private val adapter: FoodListAdapter) : Observer<List<Cell>> {
    override fun onChanged(list: List<Cell>) {
        adapter.update(list)
    }
}
