package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.AddCategoryDelegate
import com.seltafen.fitness.nutrition.delegates.DayCategoryDelegate
import com.seltafen.fitness.nutrition.delegates.DayFoodItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * One day's food log: a header per meal category, the foods logged under it, and a closing row
 * that adds another category.
 */
class NutritionDayAdapter(
    onCategoryListener: OnCellSelectListener,
    onFoodListener: OnCellSelectListener,
    onAddCategoryListener: OnCellSelectListener
) : ListDelegationAdapter<List<Cell>>() {

    init {
        // DayCategoryDelegate takes a function, so the listener is passed through a lambda.
        delegatesManager.addDelegate(DayCategoryDelegate { onCategoryListener.onCellSelected(it) })
            .addDelegate(DayFoodItemDelegate(onFoodListener))
            .addDelegate(AddCategoryDelegate(onAddCategoryListener))
    }

    /**
     * The view model posts the same list instance each time, so the whole list is redrawn.
     */
    fun update(cells: List<Cell>) {
        setItems(cells)
        // Because the list instance does not change, an item-range notify would find nothing to
        // compare.
        notifyDataSetChanged()
    }
}
