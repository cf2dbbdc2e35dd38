/*
 * Shows Cell items through a single comparison detail delegate. Each setData call replaces the
 * whole list and redraws every row.
 */
package com.seltafen.fitness.ui.progress.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.progress.adapter.delegate.ComparisonDetailLogDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ComparisonLogAdapter : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(ComparisonDetailLogDelegate())

    }

    fun setData(modelList: List<Cell>) {
        items = modelList
        notifyDataSetChanged()
    }


}
