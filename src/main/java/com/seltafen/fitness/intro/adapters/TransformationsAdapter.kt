/*
 * List adapter that renders every Cell through TransformationItemDelegate, which receives the
 * click listener and the host activity.
 */
package com.seltafen.fitness.intro.adapters

import androidx.fragment.app.FragmentActivity
import com.seltafen.fitness.intro.delegates.TransformationItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * fragmentActivity is not stored; it is only passed on to the delegate.
 */
class TransformationsAdapter(
    onCellClickListner: OnCellClickListner,
    fragmentActivity: FragmentActivity
) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(TransformationItemDelegate(onCellClickListner, fragmentActivity))
    }

    /**
     * Replaces and redraws the whole list, so callers must pass the complete list each time.
     */
    fun update(cells: List<Cell>) {
        setItems(cells)
        notifyDataSetChanged()
    }
}
