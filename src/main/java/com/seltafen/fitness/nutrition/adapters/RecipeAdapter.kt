/*
 * Renders a recipe detail list of Cell items through header, title, ingredients, nutrition and
 * point-description delegates, starting from the list given to the constructor.
 */
package com.seltafen.fitness.nutrition.adapters

import androidx.lifecycle.LifecycleOwner
import com.seltafen.fitness.nutrition.delegates.IngredientsContentDelegate
import com.seltafen.fitness.nutrition.delegates.NutritionContentDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.delegates.HeaderDelegate
import com.seltafen.fitness.ui.delegates.PointDescDelegate
import com.seltafen.fitness.ui.delegates.TitleDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class RecipeAdapter(val modelList: List<Cell>,
                    val lifeCycleOwner: LifecycleOwner) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(HeaderDelegate())
            .addDelegate(TitleDelegate())
            .addDelegate(IngredientsContentDelegate())
            .addDelegate(NutritionContentDelegate())
            .addDelegate(PointDescDelegate())
        // Shows modelList right away, so the first display needs no update call. Later update
        // calls replace items but leave modelList pointing at the original list.
        setItems(modelList)
    }

    fun update(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }
}
