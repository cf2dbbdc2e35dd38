/*
 * Shows a food list through three delegates, for food items, or-separators and a search button,
 * each wired to its own listener. Callers replace the whole list of cells, and every row is then
 * rebound.
 */
package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.FoodItemDelegate
import com.seltafen.fitness.nutrition.delegates.OrSeparatorDelegate
import com.seltafen.fitness.nutrition.delegates.SearchButtonDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Food rows with their separators and the trailing server-search button of a filtered list.
 */
class FoodListAdapter(
    onCellActionListener: OnCellActionListener,
    onAddRemoveMealListener: AddRemoveMealListener,
    onSearchListener: OnCellSelectListener,
    showImages: Boolean = false
) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(FoodItemDelegate(onCellActionListener, onAddRemoveMealListener, showImages))
            .addDelegate(OrSeparatorDelegate())
            .addDelegate(SearchButtonDelegate(onSearchListener))
    }

    /**
     * Replaces the list and redraws every row without diffing, so a change shows even when the
     * same list instance is passed again.
     */
    fun update(cells: List<Cell>) {
        setItems(cells)
        notifyDataSetChanged()
    }

    /**
     * Adds a long press to the tap callback that OnCellSelectListener already has.
     */
    interface OnCellActionListener : OnCellSelectListener {
        fun onCellLongPress(cell: Cell)
    }

    /**
     * Passed only to FoodItemDelegate, which decides when each callback fires.
     */
    interface AddRemoveMealListener {
        fun onItemAdded(cell: Cell)
        fun onItemRemoved(cell: Cell)
    }
}
