/*
 * Wires up each view holder of the progress comparison adapter delegate: it builds a
 * DisplayDateFormatter tied to that holder and registers a ComparisonItemBindAction as the
 * holder's bind callback.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import com.seltafen.fitness.modules.progress.adapter.HomeProgressComparisonImageAdapter
import com.seltafen.fitness.modules.progress.cell.HomeProgressionImageCell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

import kotlin.jvm.internal.Ref

class ComparisonDelegateBinder(
    val itemCount: Ref.IntRef,
    val interactionListener: HomeProgressComparisonImageAdapter.ComparisonInteractionListener
) : Function1<AdapterDelegateLayoutContainerViewHolder<HomeProgressionImageCell>, Unit> {
    override fun invoke(holder: AdapterDelegateLayoutContainerViewHolder<HomeProgressionImageCell>) {
        val displayDateFormatter = DisplayDateFormatter(holder)
        holder.bind(
            ComparisonItemBindAction(
                parent = this,
                holder = holder,
                displayDate = displayDateFormatter
            )
        )
    }
}
