/*
 * Renders a meal plan detail screen from a flat list of mixed cells, each drawn by the delegate
 * registered for its type. It keeps two listeners: taps on plan food rows go to the interaction
 * listener, while the food item delegate gets the cell action listener. The caller supplies the
 * whole list through updateItems.
 */
package com.seltafen.fitness.explore.adapter

import com.seltafen.fitness.explore.cell.MealFoodInfoCell
import com.seltafen.fitness.explore.delegate.detailChipDelegate
import com.seltafen.fitness.explore.delegate.detailDescriptionDelegate
import com.seltafen.fitness.explore.delegate.detailImageBannerDelegate
import com.seltafen.fitness.explore.delegate.detailImageMetaDelegate
import com.seltafen.fitness.explore.delegate.detailTitleDelegate
import com.seltafen.fitness.explore.delegate.mealPlanFoodItemDelegate
import com.seltafen.fitness.explore.delegate.mealPlanHeaderDelegate
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.nutrition.delegates.FoodItemDelegate
import com.seltafen.fitness.nutrition.delegates.NutritionInfoPlanDelegate
import com.seltafen.fitness.nutrition.delegates.OrSeparatorDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class MealPlanDetailAdapter(val listener: MealPlanDetailInteractionListener, val cellActionListener: FoodListAdapter.OnCellActionListener) :
    ListDelegationAdapter<List<Cell>>() {
    interface MealPlanDetailInteractionListener {
        fun onFoodClicked(cell: MealFoodInfoCell)
    }

    init {
        // detailTitleDelegate gets true here, and FoodItemDelegate is told it sits in a meal plan.
        // The delegate manager tries delegates in this order and uses the first that accepts a
        // cell.
        delegatesManager.addDelegate(detailImageBannerDelegate())
            .addDelegate(detailTitleDelegate(true))
            .addDelegate(detailChipDelegate())
            .addDelegate(detailDescriptionDelegate())
            .addDelegate(detailImageMetaDelegate())
            .addDelegate(mealPlanFoodItemDelegate(listener))
            .addDelegate(mealPlanHeaderDelegate())
            .addDelegate(NutritionInfoPlanDelegate())
            .addDelegate(OrSeparatorDelegate())
            .addDelegate(FoodItemDelegate(cellActionListener, isFromMealPlan = true))
    }

    /**
     * Replaces the list wholesale and rebinds every row, since no diff is computed.
     */
    fun updateItems(list: List<Cell>) {
        setItems(list)
        notifyDataSetChanged()
    }
}
