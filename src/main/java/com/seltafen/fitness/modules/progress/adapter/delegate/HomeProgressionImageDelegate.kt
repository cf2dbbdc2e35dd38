/*
 * Builds a list adapter delegate that shows HomeProgressionImageCell items in the image comparison
 * layout. Its type check also records the list size into a shared IntRef, which goes to
 * ComparisonDelegateBinder along with the interaction listener.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import com.seltafen.fitness.modules.progress.adapter.HomeProgressComparisonImageAdapter
import com.seltafen.fitness.modules.progress.cell.HomeProgressionImageCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlin.jvm.internal.Ref

/**
 * Each call creates its own IntRef, so separate delegates never share a count.
 */
fun homeProgressionComparisonImageDelegate(interactionListener: HomeProgressComparisonImageAdapter.ComparisonInteractionListener): AdapterDelegate<List<Cell>> {
    // Size of the list the delegate was last matched against, shared with the binder
    val itemCount = Ref.IntRef()
    // The lambda runs on every type query, so the count updates even when the item does not match;
    // querying a 5-item list stores 5 either way.
    return adapterDelegateLayoutContainer<HomeProgressionImageCell, Cell>(
        R.layout.cell_home_progress_image_comparison,
        { homeProgressModels, items, _ ->
            itemCount.element = items.size
            // Any other Cell subtype returns false and is left to other delegates.
            homeProgressModels is HomeProgressionImageCell
        },
        block = ComparisonDelegateBinder(itemCount, interactionListener)
    )
}
