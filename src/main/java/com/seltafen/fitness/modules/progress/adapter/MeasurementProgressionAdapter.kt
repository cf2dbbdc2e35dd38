/*
 * Displays measurement progression cells, with a fallback delegate for empty-card cells. The
 * constructor flags are fixed for the adapter's lifetime, and setData swaps and redraws the entire
 * list.
 */
package com.seltafen.fitness.modules.progress.adapter

import com.seltafen.fitness.modules.progress.adapter.delegate.measurementProgressionDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.progressionEmptyCardDelegate
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class MeasurementProgressionAdapter(
    interactionListener: MeasurementInteractionListener,
    addMeasurementAllow: Boolean,
    isHorizontal: Boolean = false,
) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        // isHorizontal defaults to false, and both flags are handed to the measurement delegate
        // once. Changing layout or add permission therefore needs a new adapter.
        delegatesManager.addDelegate(
            measurementProgressionDelegate(
                isHorizontal,
                addMeasurementAllow,
                interactionListener
            )
        )
            .addDelegate(progressionEmptyCardDelegate())
    }

    fun setData(modelList: List<Cell>) {
        setItems(modelList)
        notifyDataSetChanged()
    }

    /**
     * Both callbacks receive the tapped ProgressionMeasurementCell itself, so the caller does not
     * need to look up positions.
     */
    interface MeasurementInteractionListener {
        fun onTileClicked(value: ProgressionMeasurementCell)
        fun onAddClicked(value: ProgressionMeasurementCell)
    }
}
