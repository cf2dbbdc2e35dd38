/*
 * Renders supplement details from Cell items using six delegates: header, media, title,
 * ingredients, nutrition info and unordered points. Only MediaDelegate receives the lifecycle
 * owner. The constructor list is shown at once, and update swaps in later lists with a full
 * redraw.
 */
package com.seltafen.fitness.nutrition.adapters

import androidx.lifecycle.LifecycleOwner
import com.seltafen.fitness.nutrition.delegates.IngredientsContentDelegate
import com.seltafen.fitness.nutrition.delegates.MediaDelegate
import com.seltafen.fitness.nutrition.delegates.NutritionInfoDelegate
import com.seltafen.fitness.nutrition.delegates.UnorderedPointDetailsDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.delegates.HeaderDelegate
import com.seltafen.fitness.ui.delegates.TitleDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class SupplementDetailsAdapter(private val modelList: List<Cell>,
                               val lifeCycleOwner: LifecycleOwner) : ListDelegationAdapter<List<Cell>>() {
    init {
        // The order of addition sets each delegate's view type and decides which delegate wins
        // when several accept the same cell.
        delegatesManager.addDelegate(HeaderDelegate())
                .addDelegate(MediaDelegate(lifeCycleOwner))
                .addDelegate(TitleDelegate())
                .addDelegate(IngredientsContentDelegate())
                .addDelegate(NutritionInfoDelegate())
                .addDelegate(UnorderedPointDetailsDelegate())
        setItems(modelList)
    }

    fun update(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }
}
