/*
 * Shows Cell items through one MyFoodItemPickerDelegate, which gets both listeners, and callers
 * replace the whole list through update.
 */
package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.MyFoodItemPickerDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class MyFoodsAdapter(
    onCellSelectListener: OnCellSelectListener,
    onAddRemoveMealListener: NutritionPickerAdapter.AddRemoveMealListener
) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(
            MyFoodItemPickerDelegate(
                onCellSelectListener,
                onAddRemoveMealListener
            )
        )
    }

    /**
     * Replaces the list and redraws every row, because notifyDataSetChanged reports no per-item
     * changes.
     */
    fun update(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }
}
