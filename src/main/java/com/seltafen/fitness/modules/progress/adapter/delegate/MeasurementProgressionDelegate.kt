/*
 * Creates an adapter delegate that shows each ProgressionMeasurementCell of a List<Cell> with this
 * layout and binds it through MeasurementProgressionHolderBinder, which shares a count with the
 * type check.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import com.seltafen.fitness.modules.progress.adapter.MeasurementProgressionAdapter
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import java.util.concurrent.atomic.AtomicReference

fun measurementProgressionDelegate(
    isHorizontal: Boolean,
    addMeasurementAllow: Boolean,
    interactionListener: MeasurementProgressionAdapter.MeasurementInteractionListener
): AdapterDelegate<List<Cell>> {
    // Holds the size of the whole cell list, not only measurement cells, and starts at 0 so the
    // binder never reads null.
    val itemCount = AtomicReference<Int?>()
    itemCount.set(0)
    // Each type check overwrites the count with the current list size.
    return adapterDelegateLayoutContainer<ProgressionMeasurementCell, Cell>(
        R.layout.cell_home_progress_measurement,
        on = { item, items, _ ->
            itemCount.set(items.size)
            item is ProgressionMeasurementCell
        },
        block = MeasurementProgressionHolderBinder(
            isHorizontal,
            itemCount,
            addMeasurementAllow,
            interactionListener
        )
    )
}
