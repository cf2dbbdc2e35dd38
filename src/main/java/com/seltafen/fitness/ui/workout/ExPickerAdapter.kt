/*
 * Shows a list of cells in a RecyclerView by letting three registered delegates claim cells by
 * type; the cell-select callback reaches the rest and item delegates, and the item listener
 * reaches only the item delegate.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ExPickerAdapter constructor(
    onCellSelectListener: OnCellSelectListener,
    exPickerItemListener: ExPickerItemListener,
) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(
            ExPickerRestDelegate(onCellSelectListener::onCellSelected)
        )
        delegatesManager.addDelegate(
            ExPickerItemDelegate(
               onCellSelectListener::onCellSelected,
                exPickerItemListener = exPickerItemListener
            )
        )
        delegatesManager.addDelegate(ExPickerHeaderDelegate())
    }

    /**
     * Stores the given list as is and redraws every row, so no per-item change animations run.
     */
    fun setData(items: List<Cell>) {
        this.items = items
        notifyDataSetChanged()
    }
}
