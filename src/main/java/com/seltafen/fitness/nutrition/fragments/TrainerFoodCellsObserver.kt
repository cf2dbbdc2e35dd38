/*
 * Shows trainer food results in FoodListFragment's list and switches between the list and its
 * empty view, depending on whether each emission has cells.
 */
package com.seltafen.fitness.nutrition.fragments

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell

/**
 * Observer for the food list: an empty list shows the no-result state and the empty view, and
 * hides the recycler.
 */
internal class TrainerFoodCellsObserver(
    private val adapter: FoodListAdapter,
    private val fragment: FoodListFragment
) : Observer<List<Cell>> {
    override fun onChanged(cell: List<Cell>) {
        // showNoResultFound runs on every empty emission, before the views are toggled.
        if (cell.isEmpty()) {
            fragment.showNoResultFound()
        }
        // view!! throws if a value arrives after the fragment's view is destroyed.
        Visibility(cell.isEmpty(), fragment.view!!.findViewById<View>(R.id.noMealAddedView))
        // The two views get opposite conditions: an empty list gives true for the empty view and
        // false for the recycler.
        Visibility(cell.isNotEmpty(), fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView))
        adapter.update(cell)
    }

}
