package com.seltafen.fitness.explore.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreTextOverImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlin.jvm.internal.Ref

/**
 * Builds the adapter delegate for ExploreTextOverImageCell items and passes the list size to the
 * binder.
 */
fun exploreTextOverImageDelegate(listener: ExploreAdapter.ExploreCellClickListener)
        : AdapterDelegate<List<Cell>> {

    // Shared with the binder so it sees the latest list size
    val itemCount = Ref.IntRef()
    itemCount.element = 0
    // The `on` check records the list size on every type check, so the binder can tell which
    // position is last without the adapter.
    return adapterDelegateLayoutContainer<ExploreTextOverImageCell, Cell>(R.layout.item_explore_text_over_image,
            on = { item, items, _ ->
                itemCount.element = items.size
                item is ExploreTextOverImageCell
            },
            layoutInflater = { parent: ViewGroup, layoutRes: Int ->
                LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            },
            block = exploreTextOverImageBinding(itemCount, listener)
    )
}
