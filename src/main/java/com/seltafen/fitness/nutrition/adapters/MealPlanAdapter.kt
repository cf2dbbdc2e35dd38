/*
 * Shows a meal plan as a list of title, header, food item, "or" separator and supplement cells.
 * Food item taps and add/remove actions go to the two FoodListAdapter listeners. Supplement taps
 * go to onCellSelected on the same cell listener, so the host handles both kinds of tap in one
 * place.
 */
package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.FoodItemDelegate
import com.seltafen.fitness.nutrition.delegates.MealPlanHeaderDelegate
import com.seltafen.fitness.nutrition.delegates.MealPlanTitleDelegate
import com.seltafen.fitness.nutrition.delegates.OrSeparatorDelegate
import com.seltafen.fitness.nutrition.delegates.SupplementItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * FoodItemDelegate is given true and isFromMealPlan = true here, unlike its use in plain food lists.
 */
class MealPlanAdapter(
    onCellSelectListener: FoodListAdapter.OnCellActionListener,
    itemListener: FoodListAdapter.AddRemoveMealListener) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(MealPlanTitleDelegate())
        delegatesManager.addDelegate(MealPlanHeaderDelegate())
        delegatesManager.addDelegate(FoodItemDelegate(onCellSelectListener, itemListener, true, isFromMealPlan = true))
        delegatesManager.addDelegate(OrSeparatorDelegate())
        // The lambda adapts the supplement delegate's callback to onCellSelectListener and passes
        // the tapped cell through unchanged.
        delegatesManager.addDelegate(SupplementItemDelegate{
            onCellSelectListener.onCellSelected(it)
        })
    }

    /**
     * notifyDataSetChanged follows setItems because storing the list does not refresh rows already
     * on screen.
     */
    fun update(cells: List<Cell>) {
        setItems(cells)
        notifyDataSetChanged()
    }
}
