/*
 * Lists category cells through one CategoryPickerDelegate, which reports selections to the given
 * listener.
 */
package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.CategoryPickerDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class CategoryPickerAdapter(onCellSelectListener: OnCellSelectListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(CategoryPickerDelegate(onCellSelectListener))
    }

    fun setCells(cells: List<Cell>) {
        // Only swaps the backing list; no notify call is made here, so the caller must refresh the
        // rows.
        setItems(cells)
    }
}
