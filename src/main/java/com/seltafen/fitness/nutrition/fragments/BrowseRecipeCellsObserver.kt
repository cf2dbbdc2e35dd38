/*
 * Shows a recipe cell list in a food list fragment. After loading ends, an empty list shows the
 * no-result state and the empty view, a non-empty list shows the recycler view, and the adapter
 * gets the new list in both cases.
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
 * Same as the other food list observer, but it first clears the loading indicator on every
 * emission, empty or not.
 */
internal class BrowseRecipeCellsObserver(
    private val adapter: FoodListAdapter,
    private val fragment: FoodListFragment
) : Observer<List<Cell>> {
    override fun onChanged(cell: List<Cell>) {
        fragment.showLoading(false)
        // showNoResultFound runs in addition to the empty-view toggle below, not instead of it.
        if (cell.isEmpty()) {
            fragment.showNoResultFound()
        }
        // view!! throws if this runs after the fragment's view is gone.
        Visibility(cell.isEmpty(), fragment.view!!.findViewById<View>(R.id.noMealAddedView))
        Visibility(cell.isNotEmpty(), fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView))
        adapter.update(cell)
    }
}
