/*
 * Renders a food's detail screen as a list of cells: header, media image, servings control,
 * nutrition sections, documents, titles, ingredients and points. AddFoodListener carries user
 * actions back. Of the delegates, only the servings and document delegates receive it. update
 * replaces the cells and redraws the whole list. MEDIA_VIEW_TYPE is declared at top level beside
 * the class.
 */
package com.seltafen.fitness.nutrition.adapters

import androidx.lifecycle.LifecycleOwner
import com.seltafen.fitness.nutrition.delegates.AddServingsDelegate
import com.seltafen.fitness.nutrition.delegates.DocumentDelegate
import com.seltafen.fitness.nutrition.delegates.DummyDelegate
import com.seltafen.fitness.nutrition.delegates.IngredientTitleDelegate
import com.seltafen.fitness.nutrition.delegates.IngredientsContentDelegate
import com.seltafen.fitness.nutrition.delegates.MediaImageDelegate
import com.seltafen.fitness.nutrition.delegates.NutritionContentDelegate
import com.seltafen.fitness.nutrition.delegates.NutritionInfoDelegate
import com.seltafen.fitness.nutrition.delegates.NutritionTitleDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.delegates.HeaderDelegate
import com.seltafen.fitness.ui.delegates.PointDescDelegate
import com.seltafen.fitness.ui.delegates.TitleDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class FoodDetailAdapter(listener: AddFoodListener, val lifeCycleOwner: LifecycleOwner) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        // When a cell could match more than one delegate, the registration order below decides
        // which one renders it.
        delegatesManager.addDelegate(HeaderDelegate())
            .addDelegate(MediaImageDelegate())
            .addDelegate(DummyDelegate())
            .addDelegate(
                AddServingsDelegate(listener)
            )
            .addDelegate(NutritionTitleDelegate())
            .addDelegate(NutritionInfoDelegate())
            .addDelegate(DocumentDelegate(listener))
            .addDelegate(TitleDelegate())
            .addDelegate(IngredientTitleDelegate())
            .addDelegate(IngredientsContentDelegate())
            .addDelegate(NutritionContentDelegate())
            .addDelegate(PointDescDelegate())
    }

    fun update(cells: List<Cell>) {
        setItems(cells)
        // Needed because setItems only stores the list. It redraws every row, without per-item
        // animations.
        notifyDataSetChanged()
    }

    /**
     * Implemented by the host screen to add, remove, save or change a food cell, and to open a
     * food's document.
     */
    interface AddFoodListener {
        fun removeFood(cell: Cell)
        fun addFood(cell: Cell)
        fun onFoodDocumentClick(cell: Cell)
        fun onCellChange(cell: Cell)
        fun saveFood(cell: Cell)
    }
}

const val MEDIA_VIEW_TYPE = 1
