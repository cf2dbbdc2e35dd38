/*
 * Builds the nutrition picker list from Cell items using five delegates: meal plan, added food,
 * separator, my-food and title rows. The meal plan, added food and my-food delegates share the
 * same select and add/remove listeners, so taps on any of those rows reach one pair of callbacks.
 * The update method swaps in a new list and redraws everything.
 */
package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.AddedFoodItemDelegate
import com.seltafen.fitness.nutrition.delegates.MealPickerTitleDelegate
import com.seltafen.fitness.nutrition.delegates.MealPlanPickerDelegate
import com.seltafen.fitness.nutrition.delegates.MyFoodItemPickerDelegate
import com.seltafen.fitness.nutrition.delegates.OrSeparatorDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class NutritionPickerAdapter(
    onCellSelectListener: OnCellSelectListener,
    onAddRemoveMealListener: AddRemoveMealListener
) : ListDelegationAdapter<List<Cell>>() {

    init {
        // Delegates get view types in the order they are added, and for each cell the manager uses
        // the first delegate that accepts it. Reordering these calls can change which row a cell
        // becomes.
        delegatesManager.addDelegate(
            MealPlanPickerDelegate(
                onCellSelectListener,
                onAddRemoveMealListener
            )
        )
        delegatesManager.addDelegate(
            AddedFoodItemDelegate(
                onCellSelectListener,
                onAddRemoveMealListener
            )
        )
        delegatesManager.addDelegate(OrSeparatorDelegate(true))
        delegatesManager.addDelegate(
            MyFoodItemPickerDelegate(
                onCellSelectListener,
                onAddRemoveMealListener
            )
        )
        delegatesManager.addDelegate(
            MealPickerTitleDelegate()
        )
    }

    fun update(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }

    /**
     * MyFoodsAdapter also takes this listener type and passes it to its own
     * MyFoodItemPickerDelegate.
     */
    interface AddRemoveMealListener {
        fun onItemAdded(cell: Cell)
        fun onItemRemoved(cell: Cell)
    }
}
