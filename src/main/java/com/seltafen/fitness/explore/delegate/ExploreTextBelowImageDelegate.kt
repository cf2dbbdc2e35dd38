package com.seltafen.fitness.explore.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlin.jvm.internal.Ref

/**
 * Delegate for explore text below image item
 */
fun exploreTextBelowImageDelegate(listener: ExploreAdapter.ExploreCellClickListener): AdapterDelegate<List<Cell>> {
    // Shared with the binder so the last item can get the trailing edge gap
    val itemCount = Ref.IntRef()
    // The type check below also refreshes the shared list size, so the binder's last-item test
    // uses the size seen when the adapter last asked this delegate about an item.
    return adapterDelegateLayoutContainer<Cell, Cell>(
        R.layout.item_explore_text_below_image,
        { item, items, _ ->
            itemCount.element = items.size
            item is ExploreTextBelowImageCell
        },
        // Optional inflater factory
        { parent: ViewGroup, layout: Int ->
            LayoutInflater.from(parent.context).inflate(layout, parent, false)
        },
        ExploreTextBelowImageBinder(itemCount, listener)
    )
}
