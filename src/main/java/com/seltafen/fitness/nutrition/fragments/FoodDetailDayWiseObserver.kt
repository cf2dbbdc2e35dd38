/*
 * Rebuilds the food detail cells on each day-wise change by calling makeCells with values fixed
 * when the observer was built, so a different food or index needs a new observer.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer

import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.data.Food

/**
 * The DayWiseWrap payload is ignored; any emission rebuilds the cells from the captured food,
 * isUpdate and index.
 */
internal class FoodDetailDayWiseObserver(private val food: Food, private val isUpdate: Boolean, private val index: Int, private val fragment: FoodDetailFragment) : Observer<DayWiseWrap> {
    override fun onChanged(t: DayWiseWrap?) {
        fragment.viewModel.makeCells(food, isUpdate, index)
    }
}
